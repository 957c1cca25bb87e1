package com.torbedor.iReader.sign;

import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

/** Today's date (server time when known) as "yyyy-MM-dd". */
public class SignDateHelper {

    public static String getToday() {
        return DATE.getDateYMD(Util.getServerTimeOrPhoneTime());
    }
}
