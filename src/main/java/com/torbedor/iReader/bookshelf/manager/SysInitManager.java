package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/** The server's start-up settings, asked once per main-screen start and kept. */
public class SysInitManager {

    public static void request(String path) {
        PluginRely.getUrlString(false, URL.appendURLParam(path), (event, data, extras) -> {
            if (event == 5 && data instanceof String) {
                SPHelper.getInstance().setString("sys_init_config", (String) data);
            }
        }, null);
    }
}
