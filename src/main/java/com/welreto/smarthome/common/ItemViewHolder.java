/*
 * View holder that also keeps its row under the concrete view type V, so callers get it back
 * through getView without casting.
 */
package com.welreto.smarthome.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder<V extends View> extends RecyclerView.ViewHolder {

    private V view;

    public ItemViewHolder(V itemView) {
        super(itemView);

        this.view = itemView;
    }

    public V getView() {
        return view;
    }
}
