/*
 * RecyclerView adapter for transaction rows held as JSONObjects. setItems copies in each loaded
 * list and records whether more pages may follow. The scroll listener that setRecyclerView
 * installs calls loadNextPage when the last row is visible, more pages may follow and loading is
 * false. setLayoutManager must also be called, or that check never passes.
 */
package com.galtevex.weyiandroid.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the transaction history (date, description, amount). Scrolling to the last row asks the
 * listener for the next page while one may follow and none is loading.
 */
public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.RowHolder> {
    private final OnLoadMoreListener listener;
    /**
     * setItems copies rows into this list, so later changes to the caller's list show only after
     * the next setItems.
     */
    private final List<JSONObject> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private boolean loading;
    /**
     * Starts true, so a scroll can request a page before setItems is ever called.
     */
    private boolean morePages = true;

    public TransactionHistoryAdapter(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // For example, with 20 rows, last visible position 19 meets 20 - 1 and triggers a
                // request. Only setLoading changes the flag, so every further scroll event at the
                // end calls loadNextPage again until the caller sets it to true.
                if (!loading && morePages && layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    listener.loadNextPage();
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Clears the list before copying; a row that is not a JSONObject throws ClassCastException
     * with the list already cleared.
     */
    public void setItems(List rows, boolean morePages) {
        items.clear();
        for (Object row : rows) {
            items.add((JSONObject) row);
        }
        this.morePages = morePages;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // The padding values are in pixels, not dp.
        row.setPadding(32, 24, 32, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        JSONObject row = items.get(position);
        // optString gives an empty string for a missing key, so a row without Amount still
        // renders.
        holder.text.setText(row.optString("CreatedOn") + "\n" + row.optString("Description") + "    " + row.optString("Amount"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
