/*
 * Draws the play button and the video's length over a VideoPlayerView. The button's visibility and
 * the time text are driven by the play status that the owner passes to setPlayStatus. The player
 * and both listeners are set after construction; a tap does nothing until the matching one has
 * been set.
 */
package com.galtedor.adsdk.player.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtedor.adsdk.player.MediaPlayListener;
import com.galtedor.adsdk.player.PlayButtonListener;
import com.galtedor.adsdk.player.TimeFormat;
import com.galtedor.adsdk.player.VideoPlayerView;
import com.galtedor.adsdk.player.VideoSource;

/**
 * The control layer over a VideoPlayerView: a play button shown while the video is not playing
 * (a tap plays, or restarts after the end) and the video length.
 */
public class VideoControl extends FrameLayout {
    private final VideoSource info;
    private final TextView playButton;
    private final TextView timeText;
    private VideoPlayerView player;
    private MediaPlayListener mediaPlayListener;
    private PlayButtonListener playButtonListener;
    private boolean mute;
    private int playStatus;

    public VideoControl(Context context, VideoSource info) {
        super(context);
        this.info = info;
        playButton = new TextView(context);
        playButton.setText("▶");
        playButton.setTextSize(32);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        timeText = new TextView(context);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        playButton.setOnClickListener(v -> {
            // Status 7 hands the restart to playButtonListener instead of resuming; with no
            // listener set, the tap does nothing.
            if (playStatus == 7) {
                if (playButtonListener != null) {
                    playButtonListener.onRestart();
                }
            } else if (player != null) {
                // Any other status resumes the attached player and then reports onVideoStart; with
                // no player attached, the tap does nothing.
                player.resumePlayback();
                if (mediaPlayListener != null) {
                    mediaPlayListener.onVideoStart();
                }
            }
        });
        // Status starts at 0, so the button is shown and the time text is empty.
        refresh();
    }

    public VideoSource getInfo() {
        return info;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        // The flag is stored even without a player, so isMute still answers.
        this.mute = mute;
        if (player != null) {
            player.setMuted(mute, false);
        }
    }

    public void setPlayStatus(int status) {
        playStatus = status;
        refresh();
    }

    /** 0: the video waits for a tap to play. */
    public void setReadPlay(int readPlay) {
        // Any other value leaves the button as it is; the next refresh sets its visibility again
        // from the status.
        if (readPlay == 0) {
            playButton.setVisibility(VISIBLE);
        }
    }

    public void refresh() {
        // Only statuses 3 and 5 count as playing; every other status shows the button, including
        // 7, where a tap restarts.
        boolean playing = playStatus == 3 || playStatus == 5;
        playButton.setVisibility(playing ? GONE : VISIBLE);
        // The duration is shown from status 2 onwards, and only once a player is attached.
        timeText.setText(player != null && playStatus >= 2 ? TimeFormat.formatTime(player.getDuration()) : "");
    }

    public void reset() {
        // Back to status 0: the button is shown and the time text is cleared.
        playStatus = 0;
        refresh();
    }

    public void setVideoPlayer(VideoPlayerView player) {
        // Does not refresh by itself; the time text updates on the next setPlayStatus or refresh.
        this.player = player;
    }

    public void setMediaPlayListener(MediaPlayListener listener) {
        this.mediaPlayListener = listener;
    }

    public void setPlayButtonListener(PlayButtonListener listener) {
        this.playButtonListener = listener;
    }
}
