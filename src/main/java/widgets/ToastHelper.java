package widgets;

import android.widget.Toast;

/** Shows a toast built by the caller. */
public class ToastHelper {
    public static void show(Toast toast) {
        if (toast != null) toast.show();
    }
}
