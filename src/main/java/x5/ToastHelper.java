/*
 * Shows a caller-built toast by handing it unchanged to SafeToast.show.
 */
package x5;

import android.widget.Toast;

import toast.SafeToast;

public class ToastHelper {

    public static void show(Toast toast) {
        SafeToast.show(toast);
    }
}
