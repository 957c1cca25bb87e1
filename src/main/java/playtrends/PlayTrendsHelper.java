package playtrends;

import android.view.View;
import android.view.ViewGroup;

/** Places "now listening" marks in title bars. */
public class PlayTrendsHelper {

    /** Takes the mark off the bar it sits in. */
    public static void detach(View playTrendsView) {
        if (playTrendsView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playTrendsView.getParent()).removeView(playTrendsView);
        }
    }
}
