package toast;

import android.widget.Toast;

public class SafeToast {

    /** Shows the toast; a failure to show it (no window, finished thread) is dropped. */
    public static void show(Toast toast) {
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
