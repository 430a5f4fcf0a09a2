package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game page's surface. Once the surface has a size it runs one ThreadGaming on it and hands it
 * the touches; when the surface goes, the thread is stopped and waited for.
 */
public class CanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String appTag = "CanvasSurfaceView";

    Context mContext;
    boolean mFullVersion;
    boolean mReloadData;
    ThreadGaming mThreadGaming;

    public CanvasSurfaceView(Context context, boolean fullVersion, boolean reloadData) {
        super(context);
        mContext = context;
        mFullVersion = fullVersion;
        mReloadData = reloadData;
        getHolder().addCallback(this);
    }

    public void saveData() {
        if(mThreadGaming != null) {
            mThreadGaming.saveData();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mThreadGaming == null) {
            return super.onTouchEvent(event);
        }
        // the thread reads the event on its next frame, after this one has been recycled
        return mThreadGaming.onTouchEvent(MotionEvent.obtain(event));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(appTag, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(appTag, "surfaceChanged " + width + "x" + height);
        if(mThreadGaming == null) {
            mThreadGaming = new ThreadGaming(mContext, holder, width, height, mReloadData);
            mThreadGaming.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(appTag, "surfaceDestroyed");
        if(mThreadGaming != null) {
            mThreadGaming.stopThread();
            boolean retry = true;
            while(retry) {
                try {
                    mThreadGaming.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // wait again
                }
            }
            mThreadGaming = null;
        }
    }
}
