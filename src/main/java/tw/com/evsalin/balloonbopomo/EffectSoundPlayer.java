package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one sound asset at a time through MediaPlayer; a new play replaces the one playing. When a
 * play that does not loop ends, the listener hears of it with the effect id the play was given.
 */
public class EffectSoundPlayer implements MediaPlayer.OnCompletionListener {
    private static final String appTag = "EffectSoundPlayer";

    public interface EffectSoundPlayerListener {
        public void onEffectSoundFinish(EffectSoundPlayer player, int effectId);
    }

    Context mContext;
    MediaPlayer mPlayer;
    int mEffectId;
    EffectSoundPlayerListener mListener;

    public EffectSoundPlayer(Context context) {
        mContext = context;
    }

    public void setListsner(EffectSoundPlayerListener listener) {
        mListener = listener;
    }

    public void playEffectSound(int effectId, String asset) {
        playEffectSound(effectId, asset, false);
    }

    public synchronized void playEffectSound(int effectId, String asset, boolean loop) {
        destroy();
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd(asset);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(loop);
            player.setOnCompletionListener(this);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(appTag, "cannot play " + asset + ", err:" + e.toString());
            player.release();
            return;
        }
        mPlayer = player;
        mEffectId = effectId;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        synchronized (this) {
            if(player != mPlayer) {
                return;
            }
            destroy();
        }
        if(mListener != null) {
            mListener.onEffectSoundFinish(this, mEffectId);
        }
    }

    /**
     * Stops and releases the sound playing, if any; safe to call again.
     */
    public synchronized void destroy() {
        if(mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
