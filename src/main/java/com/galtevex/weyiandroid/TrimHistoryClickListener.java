/*
 * On click, keeps only the newest rows of the chat and dismisses the fragment; it does nothing
 * when the fragment is hidden, detached or has no activity.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.model.MessageItem;

import java.util.ArrayList;

class TrimHistoryClickListener implements View.OnClickListener
{
	final TextChatFragment fragment;

	TrimHistoryClickListener(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public void onClick(View v)
	{
		if(!fragment.isVisible()||!fragment.isAdded() || fragment.getActivity() == null) return;

		fragment.getActivity().runOnUiThread(new ClearKeepScreenOnTask(this));

		// With itemCount at the adapter count minus one, 11 rows or fewer are kept as they are.
		// Otherwise the loop walks back while itemCount minus count is at most 10: for 20 rows it
		// collects indices 19 to 9 and re-adds them in reverse, restoring their order.
		int itemCount = fragment.adapter.getCount() - 1;
		int count = fragment.adapter.getCount() - 1;

		if (itemCount <= 10)
		{
			fragment.dismissAllowingStateLoss();
		}
		else
		{
			ArrayList<MessageItem> newItems = new ArrayList<MessageItem>();

			while ((itemCount - count <= 10))
			{
				if (count < 0) break;

				MessageItem theItem = (MessageItem) fragment.adapter.items.get(count);
				newItems.add(theItem);

				count -= 1;
			}

			fragment.adapter.clear();
			fragment.adapter.items.clear();

			for (int i = newItems.size() - 1; i >= 0; i--)
			{
				MessageItem theItem = (MessageItem) newItems.get(i);
				fragment.adapter.addItem(theItem);
			}

			if (fragment.chatSession != null)
				fragment.chatSession.trimBlocks();

			fragment.updateLanguageLabels();
			fragment.dismissAllowingStateLoss();
		}
	}
}
