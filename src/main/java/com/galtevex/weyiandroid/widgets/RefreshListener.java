package com.galtevex.weyiandroid.widgets;

/** Told when the list is pulled down at its top. */
public interface RefreshListener {
	void onRefresh();
}
