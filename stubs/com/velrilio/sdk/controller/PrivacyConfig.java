// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.controller;

public class PrivacyConfig {
    private static final PrivacyConfig instance = new PrivacyConfig();
    private final boolean adult = true;
    private final boolean personalizedAdvertisingOn = true;

    public static PrivacyConfig getInstance() {
        return instance;
    }

    public boolean isAdult() { return adult; }
    public boolean isPersonalizedAdvertisingOn() { return personalizedAdvertisingOn; }
}
