package tw.com.evsalin.balloonbopomo;

import android.content.Context;

import java.util.Locale;

/**
 * Plays the sound of a Bopomofo symbol: the asset bpm_NN.mp3 of bpm id NN.
 */
public class EffectSoundPlayerBopomo {
    EffectSoundPlayer mPlayer;

    public EffectSoundPlayerBopomo(Context context) {
        mPlayer = new EffectSoundPlayer(context);
    }

    public void playBopomoSound(int bpmId) {
        mPlayer.playEffectSound(bpmId, String.format(Locale.US, "bpm_%02d.mp3", bpmId));
    }

    public void destroy() {
        mPlayer.destroy();
    }
}
