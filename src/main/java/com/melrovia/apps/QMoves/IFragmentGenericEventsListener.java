package com.melrovia.apps.QMoves;

/**
 * Callback a fragment uses to report it is done, with a boolean result.
 */
public interface IFragmentGenericEventsListener {

    void onFinishFragment(boolean result);
}
