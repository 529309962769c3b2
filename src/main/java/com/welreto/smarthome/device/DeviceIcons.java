/*
 * Maps a device model string to the drawable used as its icon. Both light models share the bulb
 * icon, and any model not listed falls back to the gateway icon.
 */
package com.welreto.smarthome.device;

import com.zigberg.smarthome.R;

public class DeviceIcons {

    public static int iconForType(String model) {
        // Matching is exact and case-sensitive; a null model throws NullPointerException, as any
        // switch on a String does.
        switch (model) {
            case "P2_GATEWAY":
                return R.drawable.device_type_gateway;

            case "P2_MOTION_SENSOR":
                return R.drawable.device_type_motionsensor_icon;

            case "P2_DOOR_SENSOR":
                return R.drawable.device_type_contact_sensor_icon;

            case "P2_TEMPERATURE_HUMIDITY_SENSOR":
                return R.drawable.device_type_thermometer_icon;

            case "P2_SWITCH":
                return R.drawable.device_type_wall_switch;

            case "P2_OUTLET":
                return R.drawable.device_type_wall_outlet;

            case "P2_LIGHT_RGBW":
                return R.drawable.device_type_bulb_icon;

            case "P2_LIGHT_TEMP":
                return R.drawable.device_type_bulb_icon;

            case "P2_WATER_SENSOR":
                return R.drawable.device_type_water_sensor_icon;

            case "P3_IP_CAMERA":
                return R.drawable.device_type_camera_icon;

            case "P1_NVR":
                return R.drawable.device_type_nvr_icon;

            case "P1_NVR_CAMERA":
                return R.drawable.device_type_nvr_channel_icon;

            case "P2_CURTAIN_SWITCH":
                return R.drawable.device_type_shutter_icon;


            // Uses the same drawable as P2_GATEWAY, so an unlisted model shows the gateway icon.
            default:
                return R.drawable.device_type_gateway;
        }
    }
}
