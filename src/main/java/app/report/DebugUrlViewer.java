package app.report;

import com.torbedor.iReader.tools.LOG;

/** Debug builds: shows the report URL in the log. */
class DebugUrlViewer {

    static void show(String url) {
        LOG.I("DebugUrlViewer", url);
    }
}
