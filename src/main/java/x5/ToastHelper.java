package x5;

import android.widget.Toast;

import toast.SafeToast;

public class ToastHelper {

    public static void a(Toast toast) {
        SafeToast.show(toast);
    }
}
