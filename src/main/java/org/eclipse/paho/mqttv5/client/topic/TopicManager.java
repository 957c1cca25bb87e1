package org.eclipse.paho.mqttv5.client.topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The topics the app listens to (QoS 1), kept across reconnects, and their listeners. */
public class TopicManager {

    private static final TopicManager sInstance = new TopicManager();
    private final Map<String, TopicBean> beans = new ConcurrentHashMap<>();

    public static TopicManager getInstance() {
        return sInstance;
    }

    public List<TopicBean> topicBeans() {
        return new ArrayList<>(beans.values());
    }

    /** Adds the listener; gives the bean only for a topic new to the broker, else null. */
    public synchronized TopicBean subscribe(String topic, ITopicListener listener) {
        if (topic == null || topic.isEmpty()) {
            return null;
        }
        TopicBean bean = beans.get(topic);
        boolean isNew = bean == null;
        if (isNew) {
            bean = new TopicBean(topic, 1);
            beans.put(topic, bean);
        }
        if (listener != null && !bean.listeners.contains(listener)) {
            bean.listeners.add(listener);
        }
        return isNew ? bean : null;
    }

    public void messageArrived(String topic, String body) {
        TopicBean bean = beans.get(topic);
        if (bean != null) {
            for (ITopicListener l : bean.listeners) {
                l.messageArrived(body);
            }
        }
    }
}
