/*
 * A list row for one notification. bind shows the text, then the timestamp in the device's date
 * format and time format joined by a space. Both TextView fields start null and must be assigned
 * before bind.
 */
package com.welreto.smarthome.notifications;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotificationItemView extends RelativeLayout {

    TextView titleView;

    TextView timeView;

    public NotificationItemView(Context context) {
        super(context);
    }

    public void bind(NotificationItem item) {
        titleView.setText(item.getText());
        timeView.setText(DateFormat.getDateFormat(getContext()).format(item.getTimestamp()) + " " + DateFormat.getTimeFormat(getContext()).format(item.getTimestamp()));
    }
}
