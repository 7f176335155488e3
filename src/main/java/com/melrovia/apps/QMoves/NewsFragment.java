/*
 * Shows the news list of one transport as a pager page, reading the transport id from the fragment
 * arguments that NewsFragmentPagerAdapter sets. When the view is built it takes that transport's
 * list from the shared news singleton and binds it through NewsAdapter; if there is no list or it
 * is empty, the list is hidden and an empty-message layout shown instead. Tapping a row looks the
 * item up again in the singleton by position and opens its link when it is a valid URL.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrovia.apps.rss.News;
import com.melrovia.apps.rss.NewsListSingleton;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.InternetUtils;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment
{
    /**
     * Static and set to the class name in onCreate, so it is empty only until the first fragment
     * is created.
     */
    private static String LOG_TAG = "";
    private int mCurrentPageType;
    private int mActionBarSizePixels = 0;
    private ListView mListViewTransport;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOG_TAG = this.getClass().getName();
        // Bundle.getInt gives 0 when the key is absent, which happens when the pager adapter had
        // no transport type for this position.
        mCurrentPageType = this.getArguments().getInt(NewsFragmentPagerAdapter.KEY_PAGETYPE_PAGEID);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        Log.d(LOG_TAG, "onCreateView: Create fragment of transportId " + Integer.toString(mCurrentPageType));
        View view = inflater.inflate(R.layout.news_list, null);
        setupUIFonts(getActivity().getApplicationContext(), view);        
        mActionBarSizePixels = Tools.getActionBarSize(getActivity());
        mListViewTransport = (ListView) view.findViewById(R.id.newsListView);
        // Both outcomes return the same inflated view; only the visibility of the list and of the
        // empty message differs.
        if (!populateListWithNews(mListViewTransport, mCurrentPageType))
        {
            setupLayoutNoNews(view);
        }
        return view;
    }

    @SuppressWarnings("unused")
    private void adjustViewToActionBar(View _view)
    {
        int actionbarsize = 0;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();
        mlp.setMargins(0, actionbarsize, 0, 0);
    }

    private void setupUIFonts(Context _context, View _view)
    {
        FontTypesTool.setRobotoFont(_context, _view);
    }

    private boolean populateListWithNews(ListView _list, Integer _transportId)
    {	
        boolean isListPopulated = false;
        
        Context ctxt = getActivity().getApplicationContext();
        @SuppressWarnings("unchecked")
        ArrayList<News> Newslist = (ArrayList<News>)NewsListSingleton.getInstance().getNewsList(_transportId);
        // A null or empty list leaves the ListView without an adapter and returns false.
        if (Newslist != null && !Newslist.isEmpty())
        {
            // The adapter is handed the list object returned by the singleton, not a copy made
            // here.
            NewsAdapter NewsAdapter = new NewsAdapter(ctxt, R.layout.news_item, Newslist);
            _list.setAdapter(NewsAdapter);   
            _list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {
                    onClickNewsLink(position, view);
                }
            });
            isListPopulated = true;
        }
        
        return isListPopulated;
    }

    private void setupLayoutNoNews(View _view)
    {
        if (mListViewTransport != null)
            mListViewTransport.setVisibility(View.GONE);

        View noNewsLayout = _view.findViewById(R.id.newsEmptyMsgLayout);
        if (noNewsLayout != null)
            noNewsLayout.setVisibility(View.VISIBLE);
    }

    private void onClickNewsLink(int position, View _view)
    {
        try
        {
            @SuppressWarnings("unchecked")
            List<News> listNews = (ArrayList<News>)NewsListSingleton.getInstance().getNewsList(mCurrentPageType);
            News newsitem = listNews.get(position);
            String link = newsitem.getLink();
            // Links that fail the URL check are ignored without any message to the user.
            if (InternetUtils.isAValidURL(link))
            {
                InternetUtils.LaunchURL(getActivity(), newsitem.getLink());
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            Log.e(LOG_TAG, "Out of bounds except while getting the link of this index " + position);
        }
    }
}
