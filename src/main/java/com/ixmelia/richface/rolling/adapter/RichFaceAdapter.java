/*
 * Binds a list of watch face entries to cards in a RecyclerView, each showing a name and a
 * description. In compact mode every card is narrowed to a fixed width and its description hidden.
 * Otherwise cards keep their layout width and show the description. addAll appends to the same
 * list the adapter was built with and announces only the inserted range.
 */
package com.ixmelia.richface.rolling.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.richface.rolling.R;
import com.richface.watch.lib.common.Watch;

import java.util.List;

/**
 * A card per watch face of the vendor's catalogue: its picture and name, and in the full list its
 * description. Compact cards are narrow, for a horizontal row.
 */
public class RichFaceAdapter extends RecyclerView.Adapter<RichFaceAdapter.WatchViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so it must be mutable for addAll. Changes made
     * to it outside this adapter are not announced to the RecyclerView.
     */
    private final List<Watch> watches;
    private final boolean compact;

    public RichFaceAdapter(List<Watch> watches, boolean compact) {
        this.watches = watches;
        this.compact = compact;
    }

    public void addAll(List<Watch> more) {
        int start = watches.size();
        watches.addAll(more);
        // start is read before the append. For example, with 3 existing items and 2 new ones,
        // positions 3 and 4 are announced as inserted.
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public WatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watch, parent, false);
        if (compact) {
            // The inflated card has layout params because inflate was given the parent with
            // attachToRoot false. Only their width is changed here.
            card.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.compact_card_width);
        }
        return new WatchViewHolder(card);
    }

    @Override
    public void onBindViewHolder(WatchViewHolder holder, int position) {
        Watch watch = watches.get(position);
        holder.name.setText(watch.name);
        holder.description.setText(watch.description);
        // compact is fixed per adapter, so every card of one adapter shows or hides the
        // description the same way.
        holder.description.setVisibility(compact ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return watches.size();
    }

    static class WatchViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        /**
         * Finds the two text views once per card, so binding only sets values and searches no
         * views.
         */
        WatchViewHolder(View card) {
            super(card);
            name = (TextView) card.findViewById(R.id.watchName);
            description = (TextView) card.findViewById(R.id.watchDescription);
        }
    }
}
