/*
 * Clears FLAG_KEEP_SCREEN_ON on the fragment's activity window; TrimHistoryClickListener posts it
 * to the UI thread before trimming.
 */
package com.galtevex.weyiandroid;

class ClearKeepScreenOnTask implements Runnable
{
	final TrimHistoryClickListener clickListener;

	ClearKeepScreenOnTask(TrimHistoryClickListener parent)
	{
		clickListener = parent;
	}

	@Override
	public void run()
	{
		clickListener.fragment.getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
