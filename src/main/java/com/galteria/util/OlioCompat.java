package com.galteria.util;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import java.security.InvalidParameterException;
import java.util.Objects;

/**
 * This class exists to provide a central location for device/os specific compatibility helpers which help abstract away differences.
 */
public class OlioCompat {

    public static final int BATTERY_LOG_TYPE_API_19 = 0;
    public static final int BATTERY_LOG_TYPE_API_23 = 1;

    public static final String OLIO_H1_BUILD_MODEL = "h1";
    public static final String OLIO_G2_BUILD_MODEL = "msm8909w";

    public static boolean isH1() {
        if (Objects.equals(Build.MODEL, OLIO_H1_BUILD_MODEL)) {
            return true;
        } else if (Objects.equals(Build.MODEL, OLIO_G2_BUILD_MODEL)) {
            return false;
        }
        return false;
    }

    public static boolean supportsLegacyBluetooth() {
        return isH1();
    }

    public static int batteryLogType() {
        if (Objects.equals(Build.MODEL, OLIO_H1_BUILD_MODEL)) {
            return BATTERY_LOG_TYPE_API_19;
        } else if (Objects.equals(Build.MODEL, OLIO_G2_BUILD_MODEL)) {
            return BATTERY_LOG_TYPE_API_23;
        }
        return BATTERY_LOG_TYPE_API_23;
    }

    /**
     * Returns TRUE if charging intent represents the device being in a charging status.
     * @param chargingIntent received from android framework. Must originate from ACTION_BATTERY_CHANGED.
     * @return TRUE if charging status
     */
    public static boolean isCharging(Intent chargingIntent) {
        boolean charging = false;

        if (OlioCompat.isH1()) {
            int status = chargingIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status == -1) { throw new InvalidParameterException("chargingIntent needs to have an EXTRA_STATUS."); }

            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        } else {
            int plugged = chargingIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (plugged == -1) { throw new InvalidParameterException("chargingIntent needs to have an EXTRA_PLUGGED"); }

            charging = (plugged & BatteryManager.BATTERY_PLUGGED_WIRELESS) != 0;
        }
        return charging;
    }
}
