/*
 * Row for one share name of the device shown in DeviceSharingActivity; the remove action drops
 * that name from the activity's device shares and redraws the list. bind must run before removal,
 * which reads the activity.
 */
package com.welreto.smarthome.items;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.smarthome.DeviceSharingActivity;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;

import java.util.Iterator;

public class GrantItemView extends RelativeLayout {
    TextView nameView;
    private DeviceSharingActivity activity;

    ToastHelper toastHelper;

    VisibilityToggle progressOverlay;
    private String shareName;

    public GrantItemView(Context context) {
        super(context);
    }

    public void onRemoveClick() {
        removeShare();
    }

    public void bind(final String shareName, final DeviceSharingActivity activity) {
        this.activity = activity;
        this.shareName = shareName;
        nameView.setText(shareName);
    }

    public void removeShare() {
        // Removes only the first equal entry: shares a, b, a minus a leaves b, a.
        Iterator<String> iterator = activity.device.getShares().iterator();
        while (iterator.hasNext()) {
            String share = iterator.next();
            if (share.equals(shareName)) {
                iterator.remove();
                break;
            }
        }
        refresh();
    }

    public void refresh() {
        // Refreshes every row of the shares list from the changed data.
        activity.sharesList.getAdapter().notifyDataSetChanged();
    }
}
