/*
 * Base RecyclerView adapter where subclasses supply the item list and row view; each row is
 * wrapped in an ItemViewHolder, and count and lookup read getItems afresh on every call.
 */
package com.welreto.smarthome.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<T, V extends View> extends RecyclerView.Adapter<ItemViewHolder<V>> {

    public BaseListAdapter() {
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public ItemViewHolder<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    public final ItemViewHolder<V> createViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder<V>(createView(parent, viewType));
    }

    protected abstract V createView(ViewGroup parent, int viewType);

    /**
     * Must not return null, since it is read on every count and position lookup.
     */
    protected abstract List<T> getItems();

    public T getItem(int position) {
        return getItems().get(position);
    }

}
