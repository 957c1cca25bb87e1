package chapfee;

import com.torbedor.iReader.tools.LOG;

/** The log of chapter-fee steps, under one tag. */
public class ChapFeeLogger {

    private static final ChapFeeLogger sInstance = new ChapFeeLogger();

    public static ChapFeeLogger getInstance() {
        return sInstance;
    }

    public void log(String msg) {
        LOG.I("chapFee", msg);
    }
}
