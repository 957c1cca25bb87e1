package org.eclipse.paho.mqttv5.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.LongConnectionSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MqttHelperTest {
    /** A small MQTT 5 broker on 127.0.0.1: records "CONNECT", "SUBSCRIBE topics" and "DISCONNECT". */
    private ServerSocket broker;
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    private volatile Socket client;

    @Before
    public void setUp() throws Exception {
        Field f = Account.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        SPHelper.getInstance().setString("UserName", "u7");
        SPHelper.getInstance().setString("UserKEN", "k7");
        Account.getInstance().login(APP.getAppContext(), null);
        broker = new ServerSocket(0);
        System.setProperty("ireader.mqtt", "tcp://127.0.0.1:" + broker.getLocalPort());
        Thread t = new Thread(this::serve);
        t.setDaemon(true);
        t.start();
    }

    @After
    public void tearDown() throws Exception {
        MqttHelper.Companion.close(true);
        broker.close();
    }

    private void serve() {
        while (!broker.isClosed()) {
            try (Socket s = broker.accept()) {
                client = s;
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                int type;
                while ((type = in.read()) >= 0) {
                    byte[] body = new byte[varint(in)];
                    in.readFully(body);
                    switch (type >> 4) {
                        case 1: seen.add("CONNECT"); out.write(new byte[]{0x20, 3, 0, 0, 0}); break;
                        case 8: {
                            StringBuilder sb = new StringBuilder("SUBSCRIBE");
                            int p = 2 + 1 + body[2];
                            int n = 0;
                            while (p < body.length) {
                                int len = ((body[p] & 0xff) << 8) | (body[p + 1] & 0xff);
                                sb.append(' ').append(new String(body, p + 2, len, StandardCharsets.UTF_8));
                                p += 2 + len + 1;
                                n++;
                            }
                            ByteArrayOutputStream ack = new ByteArrayOutputStream();
                            ack.write(0x90); ack.write(3 + n); ack.write(body[0]); ack.write(body[1]); ack.write(0);
                            for (int i = 0; i < n; i++) ack.write(1);
                            out.write(ack.toByteArray());
                            seen.add(sb.toString());
                            break;
                        }
                        case 12: out.write(new byte[]{(byte) 0xd0, 0}); break;
                        case 14: seen.add("DISCONNECT"); break;
                        default: break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static int varint(DataInputStream in) throws Exception {
        int v = 0, shift = 0, b;
        do {
            b = in.read();
            v |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    private void publish(String topic, byte[] payload) throws Exception {
        byte[] t = topic.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0x30); p.write(2 + t.length + 1 + payload.length);
        p.write(t.length >> 8); p.write(t.length); p.write(t); p.write(0); p.write(payload);
        client.getOutputStream().write(p.toByteArray());
    }

    private String next() throws Exception {
        return seen.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void connectsSubscribesSavesDialogReconnectsAndCloses() throws Exception {
        SPHelper.getInstance().setBoolean(LongConnectionSwitch.KEY, true);
        String pkg = APP.getAppContext().getPackageName();
        MqttHelper.Companion.init();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("CONNECT", next());
        String sub = next();
        assertTrue(sub, sub.contains(pkg + "/global/dialog") && sub.contains(pkg + "/common/common"));

        // protobuf: type = 1, content { body = "{\"id\":9}" }
        byte[] body = "{\"id\":9}".getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[6 + body.length];
        payload[0] = 0x08; payload[1] = 1; payload[2] = 0x12; payload[3] = (byte) (body.length + 2);
        payload[4] = 0x0a; payload[5] = (byte) body.length;
        System.arraycopy(body, 0, payload, 6, body.length);
        publish(pkg + "/global/dialog", new byte[]{0x08, 0});
        publish(pkg + "/global/dialog", payload);
        for (int i = 0; i < 100 && SPHelper.getInstance().getString("SP_MQTT_DIALOG_DATA", null) == null; i++) Thread.sleep(50);
        assertEquals("{\"id\":9}", SPHelper.getInstance().getString("SP_MQTT_DIALOG_DATA", null));

        client.close();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("CONNECT", next());
        assertTrue(next().contains(pkg + "/global/dialog"));

        MqttHelper.Companion.close(false);
        assertEquals("DISCONNECT", next());
    }

    @Test
    public void staysOffWhileTheSwitchIsOff() throws Exception {
        SPHelper.getInstance().setBoolean(LongConnectionSwitch.KEY, false);
        MqttHelper.Companion.init();
        MqttHelper.Companion.init2schedule();
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertNull(seen.poll(1, TimeUnit.SECONDS));
    }
}
