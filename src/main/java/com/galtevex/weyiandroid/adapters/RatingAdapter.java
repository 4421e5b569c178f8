/*
 * Binds a list of RatingItem objects to rows of an AdapterView, showing each item's title, its
 * rating on a rating bar and a label picked from the item's labels by that rating. Rows are
 * recycled through a RatingViewHolder stored as the view tag. The holder forwards rating bar
 * changes to the listener set on this adapter, together with the row position.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.model.RatingItem;

import java.util.ArrayList;

public class RatingAdapter extends BaseAdapter {

    /**
     * Raw list that is cast to RatingItem on every read, so any other element type throws
     * ClassCastException.
     */
    ArrayList items;
    RatingChangeListener listener;

    public RatingAdapter(ArrayList list) {
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RatingItem getRatingItem (int position) {
        return (RatingItem) items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return (RatingItem)getRatingItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the item when the list
        // changes.
        return position;
    }

    public void setRatingChangeListener(RatingChangeListener l) {
        listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RatingViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_rating_item_layout, parent, false);
            holder = new RatingViewHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (RatingViewHolder) view.getTag();
        }

        RatingItem item = (RatingItem) items.get(position);
        holder.title.setText(item.getTitle());
        // The holder reports this position to the listener, so it must be reset each time a
        // recycled row is rebound, before setRating reports this item's rating.
        holder.position = position;
        holder.ratingBar.setRating(item.getRating());
        String[] labels = item.getLabels();
        // label index is the rating minus one, clamped to 0..4
        int r = item.getRating();
        if (r-1<0) {
            r=0;
        } else if (r-1>4) {
            r = 4;
        } else {
            r = r-1;
        }
        // The clamped index must exist in labels: rating 7 gives index 4 and rating 0 gives index
        // 0, so the array needs at least five entries to cover every rating.
        holder.text.setText(labels[r]);

        return view;
    }
}
