package urlrewrite;

import com.torbedor.iReader.app.URL;

/** Rewrites the app's own page URLs before loading: the client's parameters are added. */
public class UrlRewriter {

    private static final UrlRewriter sInstance = new UrlRewriter();

    public static UrlRewriter getInstance() {
        return sInstance;
    }

    public String rewrite(String url) {
        return URL.appendURLParam(url);
    }
}
