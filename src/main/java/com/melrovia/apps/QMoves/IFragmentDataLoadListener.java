package com.melrovia.apps.QMoves;

/**
 * Callback a fragment uses to signal that its data has finished loading.
 */
public interface IFragmentDataLoadListener {

    void onDataLoadFinished();
}
