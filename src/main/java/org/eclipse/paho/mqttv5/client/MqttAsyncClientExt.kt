package org.eclipse.paho.mqttv5.client

/** Members of the client that MqttHelper uses and the library keeps internal. */
internal val MqttAsyncClient.isConnecting: Boolean
    get() = comms.isConnecting

internal val MqttAsyncClient.pingSender: HandlerPingSender
    get() = MqttAsyncClient::class.java.getDeclaredField("pingSender").apply { isAccessible = true }.get(this) as HandlerPingSender

internal fun MqttAsyncClient.stopReconnectCycle() {
    MqttAsyncClient::class.java.getDeclaredMethod("stopReconnectCycle").apply { isAccessible = true }.invoke(this)
}
