/*
 * Reports row reordering and row removal by adapter position.
 */
package com.welreto.smarthome.roomdevices2;

public interface DeviceMoveListener {

    void onItemMove(int from, int to);

    void onItemSwiped(int position);
}
