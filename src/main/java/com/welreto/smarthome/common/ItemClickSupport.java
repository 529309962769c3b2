/*
 * Adds item click and long-click callbacks to a RecyclerView. One instance is kept per list as a
 * view tag; its attach listener puts shared row listeners on each child as it attaches, and those
 * listeners look up the child's adapter position and pass it to the registered callback.
 */
package com.welreto.smarthome.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zigberg.smarthome.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private RecyclerView.OnChildAttachStateChangeListener attachListener;

    private View.OnClickListener rowClickListener;
    private View.OnLongClickListener rowLongClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time, so clearing the callback later stops delivery even
                // on rows that already hold this listener.
                if (itemClickListener != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an adapter
                    // update is pending, and that value is passed on as is.
                    itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
                }
            }
        };

        rowLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                    return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
                }
                // Without a long-click callback the event is reported as not consumed.
                return false;
            }
        };

        // Wires the row listeners to each child view as it is attached
        attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Listeners are set only when a callback exists at attach time, so rows already on
                // screen when the callback is registered get none until they are attached again.
                if (itemClickListener != null) {
                    view.setOnClickListener(rowClickListener);
                }
                if (itemLongClickListener != null) {
                    view.setOnLongClickListener(rowLongClickListener);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        };
        this.recyclerView = recyclerView;
        // Stored so attach finds this instance rather than adding a second attach listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport attach(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        // Returns this for chaining.
        return this;
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }
}
