package control;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Fetches the tip shown over the VIP button (reply {"code":0,"body":{"text"}}) and hands it to the
 * listener on the UI thread, unless cancelled first. Failures hand on nothing.
 */
public class TextSubscriber {

    public interface Listener {
        void onText(String info);
    }

    private final HttpChannel channel = new HttpChannel();
    private volatile boolean cancelled;

    public void subscribe(Listener listener) {
        channel.setOnHttpEventListener((event, what, message) -> {
            if (what != HttpChannel.EVENT_RESPONSE) {
                return;
            }
            try {
                JSONObject root = new JSONObject((String) message);
                JSONObject body = root.optJSONObject("body");
                if (root.optInt("code", -1) == 0 && body != null) {
                    String text = body.optString("text");
                    PluginRely.runOnUiThread(() -> {
                        if (!cancelled) {
                            listener.onText(text);
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_VIP_TIP));
    }

    public void cancel() {
        cancelled = true;
        channel.cancel();
    }
}
