package tw.com.evsalin.balloonbopomo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game in Robolectric, its host here, the way Android runs it: MainActivity created,
 * started and resumed, and its main looper run so the splash plays and hands on to the next page.
 * It also does the device's part that Robolectric lacks, and no more: the game's surface (a holder
 * whose canvas is backed by a bitmap) and media playback (every sound asset lasts two seconds).
 * It prints the app's log lines and which page shows. It asserts nothing: it is not a test.
 *
 * Run: mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    static final int SOUND_DURATION = 2000; // ms

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        playMedia(SOUND_DURATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String page = "";
        for(int frame = 0; frame < 400; frame++) { // 400 frames of 20 ms
            runMainLooper(20);
            if(activity.mSvCanvas != null && activity.mSvCanvas.mThreadGaming == null) {
                createSurface(activity.mSvCanvas);
            }
            if(!page(activity).equals(page)) {
                page = page(activity);
                System.out.println("== page shows: " + page);
            }
        }
        if(activity.mSvCanvas != null && activity.mSvCanvas.mThreadGaming != null) {
            ThreadGaming game = activity.mSvCanvas.mThreadGaming;
            System.out.println("== game thread running: " + game.isAlive() + ", balloons: "
                    + game.mBalloons.size() + ", strip: " + game.mForeground.mBpmDrawableList.size());
        }
        controller.pause();
        if(activity.mSvCanvas != null) {
            destroySurface(activity.mSvCanvas);
        }
        controller.stop().destroy();
    }

    static String page(MainActivity activity) {
        if(activity.mRlSplash.getVisibility() == View.VISIBLE) {
            return "splash";
        }
        if(activity.mRlPurchase.getVisibility() == View.VISIBLE) {
            return "purchase";
        }
        if(activity.mRlCanvas.getVisibility() == View.VISIBLE) {
            return "game";
        }
        return "none";
    }

    /** Tells Robolectric's MediaPlayer that every source lasts the given time. */
    static void playMedia(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the main looper for the given time while the app's own threads run too. */
    static void runMainLooper(int ms) throws InterruptedException {
        for(int i = 0; i < ms; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The device's part: the surface is created with the view's size and a holder whose canvas
     * is a bitmap's.
     */
    static void createSurface(SurfaceView view) {
        int width = view.getWidth() > 0 ? view.getWidth() : 320;
        int height = view.getHeight() > 0 ? view.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(bitmap);
            }
        };
        for(SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    /** The device's part when the view has left the window: the surface goes. */
    static void destroySurface(SurfaceView view) {
        for(SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceDestroyed(view.getHolder());
        }
    }

    private static SurfaceHolder.Callback[] callbacks(SurfaceView view) {
        ShadowSurfaceView shadow = Shadow.extract(view);
        return shadow.getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0]);
    }
}
