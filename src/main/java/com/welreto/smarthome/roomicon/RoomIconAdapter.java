/*
 * RecyclerView adapter over a fixed catalogue of twelve room icons, one per room label. Each
 * adapter copies the shared static list into its own list at construction. Binding takes the icon
 * at the position, shows its drawable and marks it selected when it is the same instance as
 * selectedIcon. Item views come from RoomIconItem.create using the package-visible context field,
 * which must be set first, as ContextRoomIconAdapter does.
 */
package com.welreto.smarthome.roomicon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.ItemViewHolder;
import com.zigberg.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class RoomIconAdapter extends BaseListAdapter {

    /**
     * Static and shared by all adapters; the instances here are the ones selection and findByLabel
     * hand out.
     */
    private static final List<RoomIcon> ICONS = new ArrayList<>();

    static {
        ICONS.add(new RoomIcon(R.drawable.room_icon_livingroom, "LIVINGROOM"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_bedroom, "BEDROOM"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_workroom, "WORKROOM"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_bathroom, "BATHROOM"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_childrensroom, "CHILDRENSROOM"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_garage, "GARAGE"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_kitchen, "KITCHEN"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_laundryroom, "LAUNDRYROOM"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_diningroom, "DININGROOM"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_basement, "BASEMENT"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_yard, "YARD"));
        ICONS.add(new RoomIcon(R.drawable.room_icon_wc, "WC"));
    }

    private List<RoomIcon> icons = new ArrayList<>();

    private RoomIcon selectedIcon;

    Context context;

    /**
     * Matching is exact and case-sensitive; an unknown or null label returns null.
     */
    public static RoomIcon findByLabel(String label) {
        for (RoomIcon icon : ICONS) {
            if (icon.getLabel().equals(label)) {
                return icon;
            }
        }
        return null;
    }

    public RoomIconAdapter() {
        // Each adapter gets its own list, but it holds the same RoomIcon instances as ICONS.
        icons.addAll(ICONS);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast assumes every holder came from this adapter's own item views.
        bindItem((ItemViewHolder<RoomIconItemView>) viewHolder, position);
    }

    public void bindItem(ItemViewHolder<RoomIconItemView> viewHolder, int position) {
        RoomIconItemView view = viewHolder.getView();
        RoomIcon icon = icons.get(position);
        view.bind(icon);
        // Reference comparison: only an instance from ICONS, such as one returned by findByLabel,
        // is shown as selected; an equal-looking new RoomIcon is not.
        view.setSelectedItem(getSelectedIcon() == icon);
    }

    public void setSelectedIcon(RoomIcon selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public RoomIcon getSelectedIcon() {
        return selectedIcon;
    }

    protected RoomIconItemView createItemView(ViewGroup parent, int viewType) {
        // Parent and view type are ignored; with context still null the item view cannot be built.
        return RoomIconItem.create(context);
    }

    @Override
    protected View createView(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public List<RoomIcon> getItems() {
        // Returns the live list, so changes to it change what the adapter shows.
        return icons;
    }
}
