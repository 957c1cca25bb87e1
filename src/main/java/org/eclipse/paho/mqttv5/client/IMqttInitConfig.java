package org.eclipse.paho.mqttv5.client;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.TestEnvironment;

import java.util.Map;

/**
 * How the long connection is made. The broker comes from the setting "ireader.mqtt"
 * (tcp://, ws:// or wss://host:port/...), read when the config is built; none keeps LongConnectionSwitch closed.
 */
public class IMqttInitConfig {

    private String serverURI;
    private Map<String, String> customWebSocketHeaders;
    private final IMqttInfoProvider mqttInfoProvider = new IMqttInfoProvider() {
        @Override
        public String clientId() {
            String user = username();
            return user == null || user.isEmpty() ? null : user + "_" + DeviceInfor.getAndroidId();
        }

        @Override
        public String username() {
            return Account.getInstance().getUserName();
        }

        @Override
        public String password() {
            return Account.getInstance().getUserKey();
        }
    };

    public String getServerURI() {
        return serverURI;
    }

    public IMqttInfoProvider getMqttInfoProvider() {
        return mqttInfoProvider;
    }

    public boolean isTest() {
        return TestEnvironment.isEnabled();
    }

    /** The helper reconnects on its own 20 s check, so the client's own cycle stays off. */
    public boolean isAutomaticReconnect() {
        return false;
    }

    public Map<String, String> getCustomWebSocketHeaders() {
        return customWebSocketHeaders;
    }

    public boolean isCleanStart() {
        return true;
    }

    public int getConnectionTimeout() {
        return 10;
    }

    public int getKeepAliveInterval() {
        return 60;
    }

    public static class Builder {
        private Map<String, String> headers;

        public Builder setCustomWebSocketHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public IMqttInitConfig build() {
            IMqttInitConfig config = new IMqttInitConfig();
            config.serverURI = System.getProperty("ireader.mqtt");
            config.customWebSocketHeaders = headers;
            return config;
        }
    }
}
