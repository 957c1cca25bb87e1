/*
 * Starts a HiveMQ broker in a child JVM on a free localhost port, shared by every test in the
 * class. The tests sign in user u7, point MqttHelper at the broker through the "ireader.mqtt"
 * property and start ActivityBookShelf. They check that the helper stores the retained dialog push
 * under "SP_MQTT_DIALOG_DATA" and publishes its own message. They also check that it subscribes
 * again after the broker drops it for a duplicate client id. Without the property, the static
 * client stays null. tearDown clears the property and closes the helper so each test starts over.
 */
package org.eclipse.paho.mqttv5.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hivemq.embedded.EmbeddedHiveMQ;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MqttHelperTest {
    /**
     * The child broker JVM; it is started once in startBroker and killed in stopBroker.
     */
    private static Process broker;
    private static String uri;

    /** A HiveMQ broker in a JVM of its own (config in args[0]); it ends when the test JVM closes its input. */
    public static class Broker {
        public static void main(String[] args) throws Exception {
            Path home = Paths.get(args[0]);
            EmbeddedHiveMQ.builder().withConfigurationFolder(home).withDataFolder(home.resolve("data"))
                    .withExtensionsFolder(home.resolve("ext")).build().start().join();
            System.in.read();
            // System.exit ends the JVM even if broker threads are still running.
            System.exit(0);
        }
    }

    @BeforeClass
    public static void startBroker() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port; the socket is closed so the broker can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path home = Files.createTempDirectory("broker");
        Files.createDirectories(home.resolve("data"));
        Files.createDirectories(home.resolve("ext"));
        Files.write(home.resolve("config.xml"), ("<hivemq><listeners><tcp-listener><port>" + port + "</port><bind-address>127.0.0.1"
                + "</bind-address></tcp-listener></listeners><persistence><mode>in-memory</mode></persistence>"
                + "<anonymous-usage-statistics><enabled>false</enabled>"
                + "</anonymous-usage-statistics></hivemq>").getBytes(StandardCharsets.UTF_8));
        // Runs Broker with the test classpath and a 256 MB heap, writing all output to log.txt in
        // the temp folder.
        broker = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx256m", "-cp",
                System.getProperty("java.class.path"), Broker.class.getName(), home.toString())
                .redirectErrorStream(true).redirectOutput(home.resolve("log.txt").toFile()).start();
        uri = "tcp://127.0.0.1:" + port;
        // Retries a plain socket connect up to 1200 times, 100 ms apart (about 2 minutes); the
        // first success means the broker listens. On failure it names the folder holding log.txt.
        for (int i = 0; i < 1200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the broker did not start: " + home);
    }

    @AfterClass
    public static void stopBroker() {
        broker.destroyForcibly();
    }

    @After
    public void tearDown() {
        System.clearProperty("ireader.mqtt");
        MqttHelper.Companion.close(true);
    }

    /** Sends a kept (retained) push to topic: protobuf type = 1, content { body }. */
    private static void publish(String topic, String body) throws Exception {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // Each length is written as a single byte, so this suits only short bodies such as the
        // JSON used here.
        byte[] payload = new byte[6 + b.length];
        payload[0] = 0x08; payload[1] = 1; payload[2] = 0x12; payload[3] = (byte) (b.length + 2);
        payload[4] = 0x0a; payload[5] = (byte) b.length;
        System.arraycopy(b, 0, payload, 6, b.length);
        MqttClient c = new MqttClient(uri, "publisher", new MemoryPersistence());
        c.connect();
        // QoS 1 and retained, so the broker hands this push to the app when it subscribes later,
        // even though the publisher has gone.
        MqttMessage m = new MqttMessage(payload, 1, true, null);
        c.publish(topic, m);
        c.disconnect();
        c.close();
    }

    /** Runs the 20 s connection checks until the dialog push holds body. */
    private static void awaitDialogData(String body) throws Exception {
        // Up to 60 rounds, each a 200 ms sleep followed by a 20 s advance of the main looper; if
        // the body never shows, the assert after the loop fails.
        for (int i = 0; i < 60 && !body.equals(SPHelper.getInstance().getString("SP_MQTT_DIALOG_DATA", null)); i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        }
        assertEquals(body, SPHelper.getInstance().getString("SP_MQTT_DIALOG_DATA", null));
    }

    @Before
    public void signIn() throws Exception {
        // Clears the Account singleton by reflection so login runs again with the stored user "u7"
        // and key "k7".
        Field f = Account.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        SPHelper.getInstance().setString("UserName", "u7");
        SPHelper.getInstance().setString("UserKEN", "k7");
        Account.getInstance().login(APP.getAppContext(), null);
    }

    @Test
    public void signedInMainScreenConnectsSubscribesAndGetsThePushAgainAfterALostConnection() throws Exception {
        System.setProperty("ireader.mqtt", uri);
        String topic = APP.getAppContext().getPackageName() + "/global/dialog";
        // Published before the activity starts, so the app can get it only because it is retained.
        publish(topic, "{\"id\":9}");
        BlockingQueue<String> published = new LinkedBlockingQueue<>();
        // Subscribes before the app starts so the message the app publishes on connect is not
        // missed.
        MqttClient listener = new MqttClient(uri, "listener", new MemoryPersistence());
        listener.setCallback(new MqttCallback() {
            public void messageArrived(String t, MqttMessage m) { published.add(new String(m.getPayload(), StandardCharsets.UTF_8)); }
            public void disconnected(MqttDisconnectResponse r) {}
            public void mqttErrorOccurred(MqttException e) {}
            public void deliveryComplete(IMqttToken t) {}
            public void connectComplete(boolean reconnect, String serverURI) {}
            public void authPacketArrived(int reasonCode, MqttProperties p) {}
        });
        listener.connect();
        listener.subscribe("发布的topic", 1);
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        awaitDialogData("{\"id\":9}");
        // the app publishes its message once connected
        assertEquals("发布的消息", published.poll(10, TimeUnit.SECONDS));
        listener.disconnect();
        listener.close();

        // Another client takes the app's id: the broker drops the app, whose check connects and subscribes again.
        MqttClient other = new MqttClient(uri, "u7_" + DeviceInfor.getAndroidId(), new MemoryPersistence());
        other.connect();
        other.disconnect();
        other.close();
        // A new retained body replaces id 9, so reading id 10 shows a fresh subscription after the
        // drop.
        publish(topic, "{\"id\":10}");
        awaitDialogData("{\"id\":10}");
    }

    @Test
    public void withoutABrokerSettingTheMainScreenConnectsNothing() throws Exception {
        // The property is cleared in tearDown, so here the activity starts with no broker address.
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        }
        // Three 20 s looper advances later, the static client field is still null.
        Field client = MqttHelper.class.getDeclaredField("sMqttAsyncClient");
        client.setAccessible(true);
        assertNull(client.get(null));
    }
}
