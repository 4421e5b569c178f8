package com.galtevex.weyiandroid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A ListView that calls its RefreshListener when pulled down while showing its first row. */
public class PullToRefreshListView extends ListView {

	private RefreshListener refreshListener;
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// A pull of a fifth of the list's height from the top row counts as a refresh.
			if (downY >= 0 && ev.getY() - downY > getHeight() / 5 && refreshListener != null)
				refreshListener.onRefresh();
			downY = -1;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Keeps the given row at the top after older rows were inserted above it; 0 (nothing was
	 * inserted) leaves the scroll position alone.
	 */
	public void highlightItem(int position) {
		if (position <= 0 || getAdapter() == null || getAdapter().getCount() == 0)
			return;
		setSelection(Math.max(0, Math.min(position, getAdapter().getCount() - 1)));
	}

	public void updateSelection(int position) {
		highlightItem(position);
	}
}
