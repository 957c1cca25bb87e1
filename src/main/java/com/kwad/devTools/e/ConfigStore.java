/*
 * Reads and writes the dev tools' settings in one private SharedPreferences file. It holds the
 * position list as JSON text and the material and conversion type options. Only the position list
 * has a setter here.
 */
package com.kwad.devTools.e;

import android.content.Context;
import android.content.SharedPreferences;

/** The dev tools' stored positions and the type options they can pick from. */
public class ConfigStore {
    private static final String SP_NAME = "ksad_dev_tools";
    public static final String KEY_POS_CONFIG = "pos_config";
    public static final String KEY_MATERIAL_TYPE = "material_type_config";
    public static final String KEY_CONV_TYPE = "conv_type_config";

    private static SharedPreferences sp(Context context) {
        // The application context gives the same preferences file whichever context a caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getPosConfig(Context context) {
        // Gives empty text when nothing is stored; ToolsPageFragmentThird treats that as an empty
        // list.
        return sp(context).getString(KEY_POS_CONFIG, "");
    }

    public static void savePosConfig(Context context, String config) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp(context).edit().putString(KEY_POS_CONFIG, config).apply();
    }

    public static String getMaterialTypeConfig(Context context) {
        return sp(context).getString(KEY_MATERIAL_TYPE, "");
    }

    public static String getConvTypeConfig(Context context) {
        return sp(context).getString(KEY_CONV_TYPE, "");
    }
}
