/*
 * Wraps the launcher's ShortcutManager for the app's dynamic shortcuts, fetching the manager from
 * the app context on every call. getUninstallShortcut builds a shortcut that fires ACTION_DELETE
 * for this package. refreshShortcuts rebuilds that shortcut from current resources and passes the
 * others through unchanged.
 */
package com.torbedor.iReader.widget;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

/** The launcher icon's shortcuts; "shortcut_id_5" leads to the app's uninstall page. */
public class ShortcutHelper {

    private static ShortcutManager manager() {
        return APP.getAppContext().getSystemService(ShortcutManager.class);
    }

    public static ShortcutInfo getUninstallShortcut() {
        // The package URI names this app, so the system offers to remove it.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + APP.getAppContext().getPackageName()));
        return new ShortcutInfo.Builder(APP.getAppContext(), "shortcut_id_5")
                .setShortLabel(APP.getString(com.dj.sevenRead.R.string.shortcut_uninstall))
                .setIcon(Icon.createWithResource(APP.getAppContext(), com.dj.sevenRead.R.drawable.shortcut_uninstall))
                .setIntent(intent)
                .build();
    }

    public static boolean hasShortcut(String id) {
        // Only dynamic shortcuts are searched; pinned and manifest shortcuts are not found here.
        for (ShortcutInfo info : manager().getDynamicShortcuts()) {
            if (info.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static void addShortcuts(List<ShortcutInfo> shortcuts) {
        manager().addDynamicShortcuts(shortcuts);
    }

    public static void removeShortcuts(List<String> ids) {
        manager().removeDynamicShortcuts(ids);
    }

    /** Re-publishes the shortcuts with this run's labels. */
    public static void refreshShortcuts() {
        List<ShortcutInfo> list = manager().getDynamicShortcuts();
        // With no dynamic shortcuts nothing happens. updateShortcuts only changes shortcuts that
        // already exist, so this never adds the uninstall shortcut.
        if (!list.isEmpty()) {
            List<ShortcutInfo> fresh = new ArrayList<>();
            for (ShortcutInfo info : list) {
                // Rebuilding reads the label resource again, so it follows the current locale.
                // Other entries go back as they are.
                fresh.add("shortcut_id_5".equals(info.getId()) ? getUninstallShortcut() : info);
            }
            manager().updateShortcuts(fresh);
        }
    }
}
