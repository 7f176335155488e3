/*
 * Shows the welcome screen. It inflates the welcome layout, applies the Roboto font, pushes the
 * content below the action bar, renders the second welcome text from an HTML string resource and
 * reports a screen hit to analytics. The OK button hands control back through
 * onFinishFragment(true). setListener must be called before the tap, or the tap does nothing.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Tools;

public class FragmentWelcome extends Fragment {
    private Context mContext = null;
    private View mRootView = null;
    private IFragmentGenericEventsListener mEventsListener = null;
    private int mActionBarSizePixels;

    /**
     * Gives the view a top margin equal to the action bar height so its content starts below the
     * bar; the cast requires the view's layout params to support margins.
     */
    private void adjustViewToActionBar(View _view){
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();
        mlp.setMargins(0, mActionBarSizePixels, 0, 0);
    }

    public void setListener(IFragmentGenericEventsListener _listener){
        mEventsListener = _listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // Must be measured before setupLayout, which reads it for the top margin.
        mActionBarSizePixels = Tools.getActionBarSize(getActivity());
        mRootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        setupUIFonts(mContext, mRootView);
        setupLayout(mRootView);
        QMovesAnalytics.sendScreenHit(getActivity().getApplication(), "Welcome_Message") ;
        return mRootView;
    }

    private void setupUIFonts(Context _context, View _view){
        FontTypesTool.setRobotoFont(_context, _view);
    }

    private void setupLayout(View _view){
        View rootLayout = _view.findViewById(R.id.welcomeLayout);
        adjustViewToActionBar(rootLayout);
        TextView texthtml = (TextView)_view.findViewById(R.id.welcome_text2);
        // Html.fromHtml turns the markup in the string resource into styled text.
        texthtml.setText(Html.fromHtml(getString(R.string.welcome_text_2)));
        Button continueButton = (Button)_view.findViewById(R.id.welcome_button_ok);
        continueButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (mEventsListener != null){
                                                      mEventsListener.onFinishFragment(true);
                                                  }
                                              }
                                          });
    }

}
