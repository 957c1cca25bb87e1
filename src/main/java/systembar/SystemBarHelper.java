package systembar;

import android.app.Activity;
import android.view.View;

/** Dark status-bar icons on a light page (light mode), light icons on a dark one. */
public class SystemBarHelper {

    public static void updateLightMode(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
