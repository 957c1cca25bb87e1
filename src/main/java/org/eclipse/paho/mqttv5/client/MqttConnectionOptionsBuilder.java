/*
 * Fills one MqttConnectionOptions object through chained setters. build hands back that same
 * object, so setters called after build still change it.
 */
package org.eclipse.paho.mqttv5.client;

import java.util.Map;

/** Builds MqttConnectionOptions step by step. The client id stays with the client itself. */
public class MqttConnectionOptionsBuilder {

    private final MqttConnectionOptions options = new MqttConnectionOptions();

    public MqttConnectionOptionsBuilder serverURI(String uri) {
        // Replaces the server list with this single URI.
        options.setServerURIs(new String[]{uri});
        return this;
    }

    public MqttConnectionOptionsBuilder clientId(String clientId) {
        return this;
    }

    public MqttConnectionOptionsBuilder automaticReconnect(boolean on) {
        options.setAutomaticReconnect(on);
        return this;
    }

    public MqttConnectionOptionsBuilder setCustomWebSocketHeaders(Map<String, String> headers) {
        // A null map leaves the options' existing headers untouched.
        if (headers != null) {
            options.setCustomWebSocketHeaders(headers);
        }
        return this;
    }

    public MqttConnectionOptionsBuilder cleanStart(boolean on) {
        options.setCleanStart(on);
        return this;
    }

    public MqttConnectionOptionsBuilder connectionTimeout(int seconds) {
        // The value is in seconds, like the keep-alive interval below.
        options.setConnectionTimeout(seconds);
        return this;
    }

    public MqttConnectionOptionsBuilder keepAliveInterval(int seconds) {
        options.setKeepAliveInterval(seconds);
        return this;
    }

    public MqttConnectionOptionsBuilder username(String name) {
        options.setUserName(name);
        return this;
    }

    public MqttConnectionOptionsBuilder password(byte[] password) {
        options.setPassword(password);
        return this;
    }

    public MqttConnectionOptions build() {
        // A second build returns the same instance, not a copy.
        return options;
    }
}
