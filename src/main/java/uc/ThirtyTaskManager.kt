package uc

import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.read.task.ReadTaskManager

/** The thirty-day task: who counts as a returning user, and the task dialog's bookkeeping. */
object ThirtyTaskManager {

    private const val KEY_DIALOG_PENDING = "thirty_task_dialog_pending"

    @JvmField
    val instance = this

    /** A user is returning after 7 days away; answers at once with the stored last-active time. */
    fun interface ReturningUserCallback {
        fun onResult(returning: Boolean)
    }

    fun checkReturningUser(callback: ReturningUserCallback) {
        val last = SPHelper.getInstance().getLong("thirty_task_last_active", 0L)
        val now = System.currentTimeMillis()
        SPHelper.getInstance().setLong("thirty_task_last_active", now)
        callback.onResult(last > 0 && now - last > 7 * 24 * 3600 * 1000L)
    }

    /** The dialog the server asked for could not show: it may come again next time. */
    fun onDialogNotShown() {
        SPHelper.getInstance().setBoolean(KEY_DIALOG_PENDING, true)
    }

    /** The main screen is in front again: a dialog that could not show is sent once more. */
    fun showPendingDialog() {
        if (SPHelper.getInstance().getBoolean(KEY_DIALOG_PENDING, false)) {
            SPHelper.getInstance().setBoolean(KEY_DIALOG_PENDING, false)
            ReadTaskManager.getInstance().showThirtyTaskPopup()
        }
    }

    /** The dialog was shown and closed: it is not pending any more. */
    fun notifyDialogDismissed() {
        SPHelper.getInstance().setBoolean(KEY_DIALOG_PENDING, false)
    }
}
