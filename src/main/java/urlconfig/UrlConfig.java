package urlconfig;

import com.torbedor.iReader.app.URL;

/** The app's base URL (the ireader.server setting), lower case. */
public class UrlConfig {

    private static final UrlConfig sInstance = new UrlConfig();

    public static UrlConfig getInstance() {
        return sInstance;
    }

    public String getBaseUrl() {
        return URL.getServer().toLowerCase();
    }
}
