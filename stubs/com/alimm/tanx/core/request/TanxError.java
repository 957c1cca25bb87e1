/* Stand-in for the Tanx ad SDK's error (com.alimm.tanx.core.request.TanxError). */
package com.alimm.tanx.core.request;

public class TanxError {
    private final String message;

    public TanxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
