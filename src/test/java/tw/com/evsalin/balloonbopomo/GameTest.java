package tw.com.evsalin.balloonbopomo;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;

/** The game page: balloons, the strip and the sky, through ThreadGaming as the surface runs it. */
public class GameTest extends AppTestBase {
    ThreadGaming game;

    @Before
    public void newGame() {
        // the frames are run by the test, with its own clock
        game = new ThreadGaming(activity, null, 320, 480, false);
    }

    @Test
    public void tappedBalloonPlaysReachesTheStripAfter500msAndTheNextCarriesANewChar() throws Exception {
        game.move(T0);
        game.move(T0 + 7500);
        ItemBalloon balloon = game.mBalloons.getFirst();
        assertEquals(1, balloon.mBpmId);
        assertEquals(480 - (480 + 100) / 2, balloon.mY); // half way up in half of 15 s
        game.handleMotionEvent(down(balloon));
        assertPlays(balloon.mSound.mPlayer, "bpm_01.mp3");

        game.move(T0 + 8000);
        assertTrue(game.mBalloons.contains(balloon));
        assertEquals(0, game.mForeground.mBpmDrawableList.size());
        game.move(T0 + 8001);
        assertFalse(game.mBalloons.contains(balloon));
        assertEquals(1, game.mForeground.mBpmDrawableList.get(0).id());

        game.move(T0 + 10000);
        assertEquals(2, game.mBalloons.getLast().mBpmId);
    }

    @Test
    public void balloonPastTheTopIsRemoved() {
        game.move(T0);
        ItemBalloon balloon = game.mBalloons.getFirst();
        game.move(T0 + 14999);
        assertTrue(game.mBalloons.contains(balloon));
        game.move(T0 + 15000);
        assertFalse(game.mBalloons.contains(balloon));
    }

    @Test
    public void stripKeepsSixAndATappedOneBecomesLargeAndPlaysItsSound() throws Exception {
        ItemForeground strip = game.mForeground;
        for(int bpmId = 1; bpmId <= 7; bpmId++) {
            strip.addBpm(bpmId);
        }
        assertEquals(6, strip.mBpmDrawableList.size());
        assertEquals(2, strip.mBpmDrawableList.get(0).id());
        DrawableItem newest = strip.mBpmDrawableList.get(5);
        assertEquals(0, newest.mX);
        assertEquals(320 / 4, newest.mWidth);

        DrawableItem third = strip.mBpmDrawableList.get(2);
        game.handleMotionEvent(down(third));
        assertEquals(320 / 4, third.mWidth);
        assertEquals(320 / 6, newest.mWidth);
        assertPlays(strip.mBopomoPlayer.mPlayer, "bpm_04.mp3");
    }

    @Test
    public void skyColourBandsAndTableSpawnsAtTheirBoundaries() {
        ItemBackground sky = game.mBackground; // 5 px/s at this density
        long start = sky.mAbsoluteYResetTime;
        for(int frame = 0; frame < 5; frame++) { // one row a frame: the stars of the first screen
            sky.move(start);
        }
        assertEquals(5, sky.mItemList.size());
        assertEquals(480 - 96 - 2 * 12, sky.mItemList.getFirst().mY);
        sky.move(start + 9999); // the next star, at 1.08 screens, comes when the sky has risen 50 px
        assertEquals(5, sky.mObjectListAnchor);
        sky.move(start + 10000);
        assertEquals(6, sky.mObjectListAnchor);
        assertEquals(480 - 96 - 2 * 12 + 50, sky.mItemList.getFirst().mY);

        int night = Color.rgb(0x0a, 0, 0x45);
        assertEquals(night, sky.getColorByAbsoluteY(480));
        assertEquals(Color.rgb(102, 115, 145), sky.getColorByAbsoluteY(480 + 240));
        assertEquals(Color.rgb(0xc2, 0xe7, 0xde), sky.getColorByAbsoluteY(4 * 480));
        assertEquals(Color.rgb(0xcc, 0xcc, 0xcc), sky.getColorByAbsoluteY(7 * 480));
        assertEquals(night, sky.getColorByAbsoluteY(8 * 480 + 1));

        // the last row, at ten screens, starts the table over
        sky.mObjectListAnchor = 44;
        sky.move(start + 863999); // (10 * 480 - 480) px at 5 px/s, less 1 ms
        assertEquals(44, sky.mObjectListAnchor);
        sky.move(start + 864000);
        assertEquals(0, sky.mObjectListAnchor);
        sky.move(start + 864000);
        assertEquals(1, sky.mObjectListAnchor);
    }

    @Test
    public void bitmapIsSharedAndFreedAtTheLastRelease() {
        Bitmap first = BitmapWarehouse.getBitmap(activity, R.drawable.splash_cat);
        assertSame(first, BitmapWarehouse.getBitmap(activity, R.drawable.splash_cat));
        BitmapWarehouse.releaseBitmap(R.drawable.splash_cat);
        assertFalse(first.isRecycled());
        BitmapWarehouse.releaseBitmap(R.drawable.splash_cat);
        assertTrue(first.isRecycled());
    }

    @Test
    public void bpmTableWalksTheSymbolsAndWraps() {
        assertArrayEquals(new int[] {1, 1, 1}, BpmTable.getNextBpmCharWithFixedLevel(0));
        assertArrayEquals(new int[] {7, 22, 22}, BpmTable.getNextBpmCharWithFixedLevel(21));
        assertArrayEquals(new int[] {11, 37, 0}, BpmTable.getNextBpmCharWithFixedLevel(36));
    }
}
