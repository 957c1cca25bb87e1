package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/** The host's door to the common module. No such module is installed in this build: commands are answered with null. */
public class CommonProxy implements Proxy {

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        return null;
    }
}
