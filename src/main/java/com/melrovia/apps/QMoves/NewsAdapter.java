/*
 * Renders one transport's news items as list rows, each with an uppercase headline, the content
 * text, the date and time, and the transport's icon and background colour. The icon and colour are
 * looked up once in the constructor from the first item's transport and then used for every row,
 * so the adapter assumes a single-transport list; for a null or empty list both stay 0. Rows are
 * recycled, and a new row is inflated and given the Roboto font only when no view is passed in.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovia.apps.rss.News;
import com.melrovia.apps.utils.FontTypesTool;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter 
{
    private ArrayList<News> items;
    private Context context;
    /**
     * Stays 0 unless the list has at least one item.
     */
    private int newsImageResId = 0;
    private int newsTypeColor = 0;

    public NewsAdapter(Context _context, int textViewResourceId, ArrayList<News> items)
    {
        super(_context, textViewResourceId, items);
        this.items = items;
        this.context = _context;
        if (items != null && items.size() > 0)
        {
            newsImageResId = News.getImageResIdForNewsType(_context, items.get(0).transportId);
            newsTypeColor = News.getNewsBackgroundColor(_context, items.get(0).transportId);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout params from the row's root element are not
            // applied.
            v = vi.inflate(R.layout.news_item, null);
            // Fonts are set only on newly inflated rows; recycled rows already carry them.
            setupUIFonts(context, v);
        }
        News news = items.get(position);
        // A null entry returns the view untouched, so a recycled row keeps its previous contents.
        if (news != null)
        {
            TextView tnewtitle = (TextView) v.findViewById(R.id.LblNewsHeadlines);
            if (tnewtitle != null)
            {
                tnewtitle.setText(news.getHeadline().toUpperCase());
            }                            
            TextView tnewstext = (TextView) v.findViewById(R.id.LblNewsText);
            if (tnewstext != null)
            {
                tnewstext.setText((news.getContent()));
            }
            TextView tnewsdatetime = (TextView) v.findViewById(R.id.LblNewsDateTime);
            if (tnewsdatetime != null)
            {
                tnewsdatetime.setText(news.getDateTime());
            }
            ImageView tnewsImageButton = (ImageView) v.findViewById(R.id.newsIcon);
            if (tnewsImageButton != null)
            {
                tnewsImageButton.setBackgroundResource(newsImageResId);
            }
            View tnewsBgIndicator = v.findViewById(R.id.newsIconLayout);
            if (tnewsBgIndicator != null)
            {
                tnewsBgIndicator.setBackgroundResource(newsTypeColor);
            }
        }
        return v;
    }
    
    private void setupUIFonts(Context _context, View _view)
    {
        FontTypesTool.setRobotoFont(_context, _view);
    }
}
