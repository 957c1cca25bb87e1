/* Stand-in for the Kuaishou ad SDK's privacy controller (com.kwad.sdk.api.KsCustomController): the app says what the SDK may read. */
package com.kwad.sdk.api;

import android.location.Location;

import java.util.List;

/**
 * Each default refuses access or gives empty or null data, except canUseNetworkState, which
 * answers true.
 */
public abstract class KsCustomController {
    public boolean canReadLocation() { return false; }
    public Location getLocation() { return null; }
    public boolean canUsePhoneState() { return false; }
    public String getImei() { return ""; }
    public String[] getImeis() { return null; }
    public boolean canUseStoragePermission() { return false; }
    public boolean canUseNetworkState() { return true; }
    public boolean canReadInstalledPackages() { return false; }
    public List<String> getInstalledPackages() { return null; }
    public boolean canUseOaid() { return false; }
    public String getOaid() { return ""; }
    public boolean canUseMacAddress() { return false; }
    public String getAndroidId() { return ""; }
    public String getMacAddress() { return ""; }
}
