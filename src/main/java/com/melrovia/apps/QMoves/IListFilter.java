package com.melrovia.apps.QMoves;

/**
 * Implemented by lists that can be narrowed by a filter string.
 */
public interface IListFilter {
    void filterList(String filter);
}
