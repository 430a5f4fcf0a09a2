package tw.com.evsalin.balloonbopomo;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash, purchase and game pages, the exit question, and pause and resume. */
public class PagesTest extends AppTestBase {

    boolean shows(View page) {
        return page.getVisibility() == View.VISIBLE;
    }

    @Test
    public void splashHandsOnToTheGamePage() throws Exception {
        activity.showSplashLayout();
        idle();
        assertTrue(shows(activity.mRlSplash));
        assertEquals("1.03.05", ((TextView) activity.findViewById(R.id.tv_splash_version)).getText().toString());
        for(int i = 0; i < 100 && !shows(activity.mRlCanvas); i++) {
            GameStart.runMainLooper(50);
        }
        assertTrue(shows(activity.mRlCanvas));
        assertFalse(shows(activity.mRlSplash));
        assertEquals(1, AppSetting.readInt(activity, "PREFS_LAUNCH_COUNT"));
    }

    @Test
    public void purchasePageFollowsEveryFifthFreeLaunch() {
        for(int count = 0; count <= 10; count++) {
            AppSetting.writeInt(activity, "PREFS_LAUNCH_COUNT", count);
            activity.onThreadSplashUiComplete(null, ThreadSplashUi.REASON_COMPLETE);
            boolean purchase = count == 5 || count == 10;
            assertEquals("count " + count, purchase ? MainActivity.LAYOUT_PURCHASE : MainActivity.LAYOUT_CANVAS, activity.mCurrentLayout);
            assertEquals(count + 1, AppSetting.readInt(activity, "PREFS_LAUNCH_COUNT"));
        }
        AppSetting.writeBoolean(activity, "PREFS_FULL_VERSION", true);
        AppSetting.writeInt(activity, "PREFS_LAUNCH_COUNT", 5);
        activity.onThreadSplashUiComplete(null, ThreadSplashUi.REASON_COMPLETE);
        assertEquals(MainActivity.LAYOUT_CANVAS, activity.mCurrentLayout);
    }

    @Test
    public void startOpensANewGameAndClearsTheSavedOne() {
        AppSetting.writeString(activity, "PREFS_GAME_DATA", "{}");
        activity.showPurchaseLayout();
        idle();
        assertTrue(activity.mBtnStart.performClick());
        idle();
        GameStart.createSurface(activity.mSvCanvas);
        assertTrue(shows(activity.mRlCanvas));
        assertNull(AppSetting.readString(activity, "PREFS_GAME_DATA"));
    }

    AlertDialog exitQuestion(ThreadGaming game) throws Exception {
        assertNull(game.mForeground.mConfirmDialog); // the last question was answered
        DrawableItem exit = game.mForeground.mExit;
        touch(MotionEvent.ACTION_DOWN, exit.mX + 1, exit.mY + 1);
        await(() -> exit.mBitmapResId == R.drawable.icon_exit_pressed);
        AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        touch(MotionEvent.ACTION_UP, exit.mX + 1, exit.mY + 1);
        await(() -> { idle(); return ShadowAlertDialog.getLatestAlertDialog() != last; });
        assertEquals(R.drawable.icon_exit, exit.mBitmapResId);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitYesSavesAndFinishesWhileBackAndNoGoOn() throws Exception {
        ThreadGaming game = startGame(false);
        exitQuestion(game).cancel();
        idle();
        exitQuestion(game).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Thread.sleep(100);
        assertTrue(game.isAlive());
        assertFalse(activity.isFinishing());

        exitQuestion(game).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        game.join(5000);
        assertFalse(game.isAlive());
        assertTrue(activity.isFinishing());
        assertNotNull(AppSetting.readString(activity, "PREFS_GAME_DATA"));
    }

    @Test
    public void pausedGameResumesWithTheSameBalloonsAndStrip() throws Exception {
        ThreadGaming game = startGame(false);
        waitFor(game, 2); // the game runs on the wall clock: 2.5 s
        ItemBalloon balloon = game.mBalloons.getFirst();
        touch(MotionEvent.ACTION_DOWN, balloon.mX + 1, balloon.mY + 1);
        await(() -> !game.mForeground.mBpmDrawableList.isEmpty());
        int count = game.mBalloons.size();
        String balloons = bpmIds(game.mBalloons), strip = bpmIds(game.mForeground.mBpmDrawableList);

        controller.pause();
        GameStart.destroySurface(activity.mSvCanvas);
        controller.resume();
        ThreadGaming resumed = startGame(true);
        waitFor(resumed, count + 1); // and a new one
        assertEquals(strip, bpmIds(resumed.mForeground.mBpmDrawableList));
        assertTrue(bpmIds(resumed.mBalloons).startsWith(balloons));
    }

    /** Waits for the game thread's frames to have made the given number of balloons. */
    static void waitFor(ThreadGaming game, int balloons) throws InterruptedException {
        await(() -> game.mBalloons.size() >= balloons);
        Thread.sleep(50);
    }

    static String bpmIds(Iterable<? extends DrawableItem> items) {
        StringBuilder ids = new StringBuilder();
        for(DrawableItem item : items) {
            ids.append(item instanceof ItemBalloon ? ((ItemBalloon) item).mBpmId + "@" + item.mX : item.id()).append(' ');
        }
        return ids.toString();
    }

    @Test
    public void recreatedActivityKeepsItsPage() {
        activity.showPurchaseLayout();
        idle();
        activity = controller.recreate().get();
        idle();
        assertTrue(shows(activity.mRlPurchase));
    }
}
