/*
 * Row view that shows a Date as 24-hour HH:mm in hourLabel; hourLabel is set only after a subclass
 * inflates its layout, so showTime before that throws NullPointerException.
 */
package com.welreto.smarthome.device.playback;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HourLabelView extends RelativeLayout {
    TextView hourLabel;
    /**
     * Uses the default locale and time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    public HourLabelView(Context context) {
        super(context);
    }


    public void showTime(Date date){
           hourLabel.setText(timeFormat.format(date));
    }


}
