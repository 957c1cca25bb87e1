package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/** A door to a module: the command goes in a Bundle ("transact_command"). */
public interface Proxy {
    Bundle transact(Bundle bundle, Callback callback);
}
