package com.melrovia.apps.QMoves;

/**
 * Receives the position of a tapped tile in a list.
 */
public interface ITileListListener {
    void onItemClick(int position);
}
