package org.eclipse.paho.mqttv5.client;

/** Who connects: client id, user name and password (the user's key). */
public interface IMqttInfoProvider {
    String clientId();

    String username();

    String password();
}
