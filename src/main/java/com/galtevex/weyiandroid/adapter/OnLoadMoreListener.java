package com.galtevex.weyiandroid.adapter;

/**
 * Asked for the next page when a paged list is scrolled to its end.
 */
public interface OnLoadMoreListener {
    void loadNextPage();
}
