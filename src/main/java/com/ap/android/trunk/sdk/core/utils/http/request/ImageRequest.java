/*
 * GET request that reads the whole response body and decodes it into a Bitmap with the caller's
 * pixel config, returning the bitmap or the error in a ParsedResponse.
 */
package com.ap.android.trunk.sdk.core.utils.http.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Keep;

import network.HttpCallback;
import errors.NoDataError;

import okhttp3.Response;

@SuppressWarnings("WeakerAccess")
@Keep
public class ImageRequest extends APRequest {

    public Bitmap.Config decodeConfig;

    /**
     * Static, so parseResponse reads and decodes one image at a time across all instances.
     */
    public static final Object lock = new Object();


    public ImageRequest(String url, int timeOut, Bitmap.Config decodeConfig, HttpCallback<Bitmap> listener) {
        super(url, null, Method.GET, false, timeOut, listener);
        this.decodeConfig = decodeConfig;
    }

    private Bitmap doParse(Response response) throws Exception {
        byte[] bytes = response.body().bytes();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        // decodeByteArray returns null for bytes it cannot decode, which parseResponse reports as
        // NoDataError.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    @Override
    public ParsedResponse parseResponse(Response response) {
        synchronized (lock) {
            try {
                Bitmap parsed = doParse(response);
                if (parsed != null) {
                    return ParsedResponse.create(parsed, null);
                } else {
                    return ParsedResponse.create(null, NoDataError.INSTANCE);
                }
            } catch (OutOfMemoryError e) {
                return ParsedResponse.create(null, e);
            } catch (Throwable t) {
                return ParsedResponse.create(null, t);
            }
        }
    }
}
