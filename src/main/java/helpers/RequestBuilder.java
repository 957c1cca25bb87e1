package helpers;

/** A request being put together for the SDK's API. */
public class RequestBuilder {
    public final String url;

    public RequestBuilder(String url) {
        this.url = url;
    }
}
