package org.eclipse.paho.mqttv5.client.topic;

/** Hears the message bodies that arrive on a topic. */
public interface ITopicListener {
    void messageArrived(String body);
}
