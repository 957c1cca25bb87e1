/*
 * Runs the MQTT client's ping timer with a main-looper Handler. init stores the comms, start
 * schedules the first check at the keep-alive delay, and each firing asks comms to check for
 * activity, so init must come first.
 */
package org.eclipse.paho.mqttv5.client;

import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.mqttv5.client.internal.ClientComms;

/** Keep-alive pings timed on the main looper. */
public class HandlerPingSender implements MqttPingSender {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClientComms comms;
    private volatile boolean scheduled;

    private final Runnable ping = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first, so a schedule call made during checkForActivity leaves it
            // true.
            scheduled = false;
            comms.checkForActivity();
        }
    };

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public void start() {
        schedule(comms.getKeepAlive());
    }

    @Override
    public void stop() {
        handler.removeCallbacks(ping);
        scheduled = false;
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // Removing first keeps at most one ping pending.
        handler.removeCallbacks(ping);
        scheduled = true;
        handler.postDelayed(ping, delayInMilliseconds);
    }

    public boolean hasScheduled() {
        return scheduled;
    }
}
