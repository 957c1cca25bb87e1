package rb;

import com.torbedor.iReader.thirdplatform.push.PushManager;

/** The red points of the main screen. */
public class RedPointUtil {

    /** Unread messages wait in the message center. */
    public static boolean hasNewMessage() {
        return PushManager.getInstance().getUnreadCount("message") > 0;
    }
}
