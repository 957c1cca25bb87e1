/*
 * Shows an AlertDialog that asks the user to turn on notifications. It does nothing when the
 * activity is missing or finishing, or when notifications are already on, and it shows at most
 * once per scene per day. The day is tracked under a per-scene preference key. The optional
 * listener learns which button was pressed.
 */
package com.torbedor.iReader.bookshelf.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import com.dj.sevenRead.R
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.NotificationUtil

/** Asks once a day (per scene) to turn notifications on when they are off. */
object NotificationDialogManager {

    fun showIfNeeded(scene: Int, activity: Activity?, listener: PluginRely.IPluginOnNotificationApplyDialogListener?) {
        if (activity == null || activity.isFinishing || NotificationUtil.isNotificationEnabled(activity)) {
            return
        }
        val key = "notification_dialog_day_$scene"
        // Whole days since the epoch in UTC; for example, 1,700,000,000,000 ms divided by
        // 86,400,000 gives day 19675.
        val today = System.currentTimeMillis() / (24 * 3600 * 1000L)
        if (SPHelper.getInstance().getLong(key, -1L) == today) {
            return
        }
        // The day is stored before the dialog shows, so a dismissed dialog still uses up that day.
        SPHelper.getInstance().setLong(key, today)
        AlertDialog.Builder(activity)
            .setMessage(R.string.notification_dialog_content)
            .setPositiveButton(R.string.notification_dialog_open) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
                // true reports only that the settings screen was opened, not that notifications
                // were turned on.
                listener?.onConfirmResult(true)
            }
            .setNegativeButton(R.string.notification_dialog_later) { _, _ -> listener?.onConfirmResult(false) }
            .show()
    }
}
