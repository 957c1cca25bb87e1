// Stand-in for the Sigmob common module's ad status enum.
package com.czhj.sdk.common.models;

public enum AdStatus {
    AdStatusNone, AdStatusLoading, AdStatusReady, AdStatusPlaying, AdStatusClose
}
