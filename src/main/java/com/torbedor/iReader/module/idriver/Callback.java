package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/** A module's reply to a transact command. */
public interface Callback {

    void onReply(Bundle bundle, Object... objects);
}
