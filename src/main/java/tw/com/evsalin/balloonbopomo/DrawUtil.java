package tw.com.evsalin.balloonbopomo;

import android.content.res.Resources;

public class DrawUtil {
    /**
     * Converts density-independent pixels to pixels by the display's density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
