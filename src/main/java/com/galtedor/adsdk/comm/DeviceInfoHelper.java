/*
 * A lazily created singleton over the application context that reads device ids and a coarse
 * location for ad requests; the IMEI and location getters check their permission first and return
 * "" on refusal or failure.
 */
package com.galtedor.adsdk.comm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galtedor.adsdk.oaid.OaidManager;

/** Device ids and location for ad requests; what the app may not read is "". */
public class DeviceInfoHelper {
    /**
     * Created on the first getInstance call; later calls reuse it and ignore their context.
     */
    private static DeviceInfoHelper instance;
    private final Context context;

    private DeviceInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling first at the same time get one instance.
     */
    public static synchronized DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper(context);
        }
        return instance;
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            if (granted(Manifest.permission.READ_PHONE_STATE)) {
                // String.valueOf turns a null IMEI into "null"; a SecurityException or other
                // failure falls through to "".
                return String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei());
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id gives "".
        return id == null ? "" : id;
    }

    public String getOaid() {
        return OaidManager.getInstance().getOaid(context);
    }

    /** "latitude,longitude" of the last network fix. */
    @SuppressLint("MissingPermission")
    public String getLbs() {
        try {
            if (granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Only the network provider's cached fix is read and no new fix is requested, so
                // having no cached fix gives "".
                Location l = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (l != null) {
                    return l.getLatitude() + "," + l.getLongitude();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
