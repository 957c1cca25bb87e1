/*
 * Tests VideoPlayerManager, the singleton that polls registered players on the main looper and
 * decides which one to start or pause. Player is a fake that reports a fixed active flag, play
 * state and visible height, and counts start and pause calls. Each poll() moves the main looper
 * 500 ms, and the tests assume that is enough for one polling pass. tearDown destroys the shared
 * manager so that the next test begins empty.
 */
package com.zaltelio.proxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayerManagerTest {
    static class Player implements ObservedPlayer {
        boolean active; int state; int height; int starts; int pauses;
        /**
         * refresh is a no-op. The tests only read and set this player's playerMode.
         */
        final UBiXVideoPlayer ubix = new UBiXVideoPlayer() {
            @Override public void refresh() { }
        };
        Player(boolean active, int state, int height) { this.active = active; this.state = state; this.height = height; }
        public boolean isActive() { return active; }
        public int getPlayState() { return state; }
        public int getShowHeight() { return height; }
        public void startPlay(boolean auto) { starts++; }
        public void onVideoPause() { pauses++; }
        public UBiXVideoPlayer getUBiXVideoPlayer() { return ubix; }
    }

    private final VideoPlayerManager manager = VideoPlayerManager.getInstance();

    @After
    public void tearDown() {
        manager.destroy();
    }

    /**
     * Moves the main looper 500 ms of virtual time, which runs the manager's posted polls.
     */
    private void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pollStartsTheSingleActivePlayerAndKeepsPolling() {
        Player idle = new Player(false, 0, 300), active = new Player(true, 0, 300);
        manager.addObserver(idle, 0);
        manager.addObserver(active, 1);
        manager.start();
        poll();
        assertEquals(1, active.starts);
        assertEquals(0, idle.starts);
        // Starts keep counting with each poll, so polling keeps running.
        poll();
        assertEquals(2, active.starts);
        // After pauseAll a poll starts nothing more, and the inactive player is paused once.
        manager.pauseAll();
        poll();
        assertEquals(2, active.starts);
        assertEquals(1, idle.pauses);
    }

    @Test
    public void arbitrationRules() {
        // low and third are active, while high is inactive with state 4 and the greatest height of
        // the first two. high still wins, so only the first two observers are compared, even
        // though third is taller.
        Player low = new Player(true, 0, 100), high = new Player(false, 4, 400), third = new Player(true, 0, 900);
        manager.addObserver(low, 0);
        manager.addObserver(high, 1);
        manager.addObserver(third, 2);
        manager.start();
        poll();
        assertEquals("taller of the first two wins", 1, high.starts);
        assertEquals(0, low.starts + third.starts);

        // A playerMode of 2 on the winning player stops further auto-starts.
        high.ubix.playerMode = 2;
        poll();
        assertEquals("mode 2 is not auto-started", 1, high.starts);

        manager.removeObserver(high, 1);
        manager.removeObserver(third, 2);
        // Left alone with state 5, low is paused and not started.
        low.state = 5;
        poll();
        assertEquals("a lone player in state 5 is paused", 1, low.pauses);
        assertEquals(0, low.starts);
    }

    @Test
    public void scrollingPostsOnePollUntilReenabled() {
        Player p = new Player(true, 0, 100);
        manager.addObserver(p, 0);
        // While scrolling, a scheduled poll still goes out, and stopAndClear then drops the
        // observers.
        manager.onScrolling(true);
        manager.schedulePoll(true);
        manager.stopAndClear();
        manager.addObserver(p, 0);
        manager.onScrolling(true);
        // After stopAndClear, a scroll event followed by a poll starts nothing.
        poll();
        assertEquals(0, p.starts);
        // Once re-enabled, a scroll event leads to a poll that starts the player.
        manager.setEnabled(true);
        manager.onScrolling(true);
        poll();
        assertEquals(1, p.starts);
    }
}
