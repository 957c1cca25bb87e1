// Stand-in for the AP ad SDK (com.ap.android.trunk.sdk): only the core parts its copied files call.
package com.ap.android.trunk.sdk.core.utils;

import java.io.File;

public interface SmallFileLoadListener {
    void success(File file);

    void failed(String message);
}
