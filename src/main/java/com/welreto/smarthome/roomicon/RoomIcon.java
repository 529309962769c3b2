/*
 * Immutable pair of a drawable resource id and a label; the adapter matches selection by instance
 * and findByLabel by label.
 */
package com.welreto.smarthome.roomicon;

public class RoomIcon {
    private final int iconRes;
    private final String label;

    public RoomIcon(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
