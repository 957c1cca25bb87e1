// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.controller;

public enum LoadFilterResult {
    WindFilterKeepGoing, WindFilterLoadingBreak, WindFilterLoadInterval, WindFilterGdpr, WindFilterParameter, WindFilterInit
}
