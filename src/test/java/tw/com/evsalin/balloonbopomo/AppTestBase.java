package tw.com.evsalin.balloonbopomo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

/** The app's activity as Android runs it, sounds of 2 s, and the device's part of the game page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final long T0 = 1_000_000;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startActivity() {
        GameStart.playMedia(GameStart.SOUND_DURATION);
        // a sound is told by where its asset lies in the package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.cleanLayout(); // stops the splash: each test shows the page it needs
    }

    @After
    public void stopActivity() {
        controller.pause();
        if(activity.mSvCanvas != null) {
            GameStart.destroySurface(activity.mSvCanvas);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the game page and gives it its surface: the game thread runs. */
    ThreadGaming startGame(boolean reloadData) {
        activity.showCanvasLayout(reloadData);
        idle();
        GameStart.createSurface(activity.mSvCanvas);
        return activity.mSvCanvas.mThreadGaming;
    }

    /** A touch on the game page; the game thread takes it on its next frame. */
    void touch(int action, int x, int y) {
        activity.mSvCanvas.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Waits, up to 10 s of wall-clock time, for the app's own threads to have done something. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for(int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    static MotionEvent down(DrawableItem item) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, item.mX + item.mWidth / 2, item.mY + item.mHeight / 2, 0);
    }

    void assertPlays(EffectSoundPlayer player, String asset) throws Exception {
        try(AssetFileDescriptor afd = activity.getAssets().openFd(asset)) {
            assertTrue(asset + " plays", player.mPlayer != null && player.mPlayer.isPlaying()
                    && shadowOf(player.mPlayer).getDataSource().equals(
                    DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength())));
        }
    }
}
