// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk;

public enum WindMillError {
    ERROR_NOT_INIT(600100, "sdk not init"),
    ERROR_INIT_EXCEPTION(600101, "sdk init exception"),
    ERROR_GDPR_DENIED(600102, "gdpr denied"),
    ERROR_AD_REQUEST(600200, "ad request error"),
    ERROR_NULL_STRATEGY(600201, "no strategy for placement"),
    ERROR_AD_LOAD_FAIL_LOADING(600202, "ad is loading"),
    ERROR_AD_LOAD_FAIL_INTERVAL(600203, "load interval too short"),
    ERROR_NOT_FOUND_ADAPTER(600204, "adapter not found"),
    ERROR_AD_ADAPTER_LOAD(600205, "adapter load error"),
    ERROR_AD_NO_FILL(600206, "no fill"),
    ERROR_LOAD_AD_TIME_OUT(600207, "load timeout"),
    ERROR_CHANNEL_LOAD_AD_TIME_OUT(600208, "channel load timeout"),
    ERROR_AD_NOT_READY(600300, "ad not ready"),
    ERROR_AD_PLAY(600301, "ad play error"),
    ERROR_AD_PLAY_NETWORK_NOT_READY(600302, "network ad not ready"),
    ERROR_AD_PLAY_NETWORK_EXPIRED(600303, "network ad expired");

    private final int errorCode;
    private String message;

    WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public static WindMillError getWindAdError(int code) {
        for (WindMillError e : values()) if (e.errorCode == code) return e;
        return null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
