package config;

import org.json.JSONObject;

/** The app's remote config as the server's reply body gave it. */
public class RemoteConfig {
    public final JSONObject data;

    public RemoteConfig(JSONObject data) {
        this.data = data;
    }
}
