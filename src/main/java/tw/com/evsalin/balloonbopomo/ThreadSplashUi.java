package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

/**
 * Animates the splash page in a few steps: the cat fades in, the text logo slides up into place
 * and the bopomofo image grows. The views are changed on the UI thread; the listener is called
 * from this thread.
 */
public class ThreadSplashUi extends Thread {
    private static final String appTag = "ThreadSplashUi";

    public static final int REASON_COMPLETE = 0;
    private static final int STEPS = 10;
    private static final int STEP_TIME = 250; // ms
    private static final int SOUND_STEP = 5;

    public interface ThreadSplashUiListener {
        public void onThreadSplashUiSound();
        public void onThreadSplashUiComplete(ThreadSplashUi thread, int reason);
    }

    Context mContext;
    ImageView mCat;
    ImageView mTextLogo;
    ImageView mBpm;
    ThreadSplashUiListener mListener;
    Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mKeepRunning = true;

    public ThreadSplashUi(Context context, ImageView cat, ImageView textLogo, ImageView bpm) {
        mContext = context;
        mCat = cat;
        mTextLogo = textLogo;
        mBpm = bpm;
    }

    public void setListener(ThreadSplashUiListener listener) {
        mListener = listener;
    }

    /**
     * Ends the animation early; the listener is not told.
     */
    public void stopThread() {
        mKeepRunning = false;
        interrupt();
    }

    @Override
    public void run() {
        Log.v(appTag, "splash starts");
        for(int step = 0; step <= STEPS && mKeepRunning; step++) {
            final float progress = (float) step / STEPS;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCat.setAlpha(progress);
                    mTextLogo.setTranslationY((1 - progress) * mTextLogo.getHeight());
                    mBpm.setScaleX(progress);
                    mBpm.setScaleY(progress);
                }
            });
            if(step == SOUND_STEP && mListener != null) {
                mListener.onThreadSplashUiSound();
            }
            try {
                sleep(STEP_TIME);
            } catch (InterruptedException e) {
                break;
            }
        }
        if(mKeepRunning && mListener != null) {
            Log.v(appTag, "splash complete");
            mListener.onThreadSplashUiComplete(this, REASON_COMPLETE);
        }
    }
}
