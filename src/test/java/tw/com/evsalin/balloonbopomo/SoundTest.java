package tw.com.evsalin.balloonbopomo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's music and the purchase page's, through the real player; each track lasts 2 s. */
public class SoundTest extends AppTestBase {

    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void gameMusicChainsFromTrackToTrackAsEachEnds() throws Exception {
        ItemForeground foreground = new ItemForeground(activity, 320, 480, T0);
        for(String track : new String[] {"bgm001", "bgm002", "bgm003", "bgm004", "bgm005", "bgm006", "bgm001"}) {
            assertPlays(foreground.mBgmPlayer, track + ".mp3");
            play(GameStart.SOUND_DURATION);
        }
    }

    @Test
    public void purchasePageMusicLoopsAndStopsWhenTheGamePageShows() throws Exception {
        activity.showPurchaseLayout();
        MediaPlayer music = activity.mBgm.mPlayer;
        play(3 * GameStart.SOUND_DURATION);
        assertPlays(activity.mBgm, "bgm001.mp3");
        assertSame(music, activity.mBgm.mPlayer);

        activity.showCanvasLayout(false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }
}
