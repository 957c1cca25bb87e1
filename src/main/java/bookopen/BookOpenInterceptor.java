package bookopen;

import android.app.Activity;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

/** Stops the open of a local book whose file is gone (online books load their chapters). */
public class BookOpenInterceptor {

    /** True when the open was taken over (here: refused). */
    public static boolean intercept(Activity activity, int bookId, String path, int type, boolean cartoon) {
        if (bookId <= 0 && !cartoon && path != null && !FILE.isExist(path)) {
            LOG.I("BookOpenInterceptor", "book file missing: " + path);
            return true;
        }
        return false;
    }
}
