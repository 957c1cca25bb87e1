/*
 * Pairs a topic with its QoS and listener list. It also spreads a list of beans into parallel
 * topic and QoS arrays, where index i of both arrays comes from the same bean.
 */
package org.eclipse.paho.mqttv5.client.topic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A subscribed topic, its QoS and its listeners. */
public class TopicBean {
    public final String topic;
    public final int qos;
    /**
     * Copy-on-write lets TopicManager iterate the listeners while subscribe adds to them.
     */
    final List<ITopicListener> listeners = new CopyOnWriteArrayList<>();

    TopicBean(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
    }

    public static String[] topics(List<TopicBean> beans) {
        String[] out = new String[beans.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = beans.get(i).topic;
        }
        return out;
    }

    public static int[] qoss(List<TopicBean> beans) {
        int[] out = new int[beans.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = beans.get(i).qos;
        }
        return out;
    }
}
