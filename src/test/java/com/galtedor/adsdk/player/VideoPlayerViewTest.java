/*
 * Checks VideoPlayerView against Robolectric's shadow MediaPlayer. The player plays at once on
 * Wi-Fi, but on a mobile network it prepares and then waits. It pauses and resumes with window
 * focus, hands over to a newer view so only one is active, and after completion prepares again
 * before playing. The helper player() builds, attaches and wires a view, and the tests then feed
 * focus changes and player callbacks by hand. They read the real MediaPlayer state through
 * reflection.
 */
package com.galtedor.adsdk.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galtedor.adsdk.player.widget.VideoControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerViewTest {
    /**
     * The same URL is registered with the shadow player and given to each VideoSource.
     */
    private static final String URL = "http://127.0.0.1/ad.mp4";
    private org.robolectric.android.controller.ActivityController<Activity> controller;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Registering the URL lets the shadow player accept it as a data source; MediaInfo gives a
        // 15000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(15000, 0));
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * Sets the active network as connected with the given type; the tests use TYPE_WIFI and
     * TYPE_MOBILE to get the two start behaviours.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Order matters: the view is attached and focused before content is set, and the looper is
     * idled after the surface callback so posted work has run before the caller asserts.
     */
    private VideoPlayerView player() {
        VideoPlayerView v = new VideoPlayerView(activity);
        v.setVideoSize(1280, 720);
        activity.setContentView(v);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        v.setOnMediaPlayerListener(new MediaPlayListener() {
            public void onVideoPrepared() { events.add("prepared"); }
            public void onVideoStart() { events.add("start"); }
            public void onVideoEnd() { events.add("end"); }
        });
        v.setVideoContent(new VideoControl(activity, VideoSource.newBuilder().setUrl(URL).build()));
        // The surface callback is called by hand with a dummy texture, which moves the view on to
        // preparing the player.
        v.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /**
     * Reads the private mediaPlayer field so its shadow can report the true player state next to
     * the view's own status.
     */
    private static ShadowMediaPlayer.State state(VideoPlayerView v) throws Exception {
        Field f = VideoPlayerView.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return shadowOf((MediaPlayer) f.get(v)).getState();
    }

    @Test
    public void preparesAndPlaysOnWifiAndPausesWhenFocusIsLost() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayerView v = player();
        assertEquals("[prepared, start]", events.toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(v));

        // Rendering start is reported before focus is lost, so the pause below happens on a player
        // that has started rendering.
        v.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        v.onWindowFocusChanged(false);
        // Status numbers are compared raw; each is paired with the shadow state asserted on the
        // next line.
        assertEquals(4, v.getCurrStatus());
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(v));
        v.onWindowFocusChanged(true);
        assertEquals(3, v.getCurrStatus());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(v));

        // Buffering starts, focus is lost, buffering ends, then focus comes back. Afterwards no
        // new event may appear, and the player must be started again.
        v.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        v.onWindowFocusChanged(false);
        v.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        v.onWindowFocusChanged(true);
        // Waits up to 30 rounds of 10 ms for a stray event and stops early if one arrives; the
        // assertion then requires that none did.
        for (int i = 0; i < 30 && events.size() == 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[prepared, start]", events.toString());
        assertEquals(3, v.getCurrStatus());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(v));
    }

    @Test
    public void offWifiWaitsAndOnlyOnePlayerIsActive() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayerView first = player();
        // On a mobile network only prepared fires; no start is sent until playback is asked for.
        assertEquals("[prepared]", events.toString());
        assertEquals(2, first.getCurrStatus());

        // The second view shares the events list; creating it moves the first view to status 0,
        // and PlayerHolder now points at the second.
        VideoPlayerView second = player();
        assertEquals(0, first.getCurrStatus());
        assertSame(second, PlayerHolder.getInstance().getVideoPlayer());
    }

    @Test
    public void replayAfterTheEndPreparesAgainAndPlays() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayerView v = player();
        v.resumePlayback();
        // Completion is delivered by hand, so the end event comes without real playback time
        // passing.
        v.onCompletion(null);
        assertEquals(7, v.getCurrStatus());

        // Resuming after the end must prepare again before starting, which adds a second prepared
        // ahead of start.
        v.resumePlayback();
        // Polls up to 100 rounds of 10 ms until the exact sequence appears, since the new prepare
        // and start happen through posted work.
        for (int i = 0; i < 100 && !events.toString().equals("[prepared, end, prepared, start]"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, state(v));
        assertEquals("[prepared, end, prepared, start]", events.toString());
    }
}
