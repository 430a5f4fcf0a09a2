/*
 * Runs the game loop on its own thread. Each frame locks the surface canvas, clears it, moves
 * background, balloons and foreground to the current time, applies the latest touch, draws and
 * posts. Balloons are spawned at a fixed interval, each carrying a character id chosen through
 * BpmTable. A balloon whose move reports event type 2 passes its id to the foreground, and types 1
 * and 2 both remove it. Touches arrive on another thread through onTouchEvent and are handed over
 * through an AtomicReference. State is saved as JSON in preferences and restored at start when
 * reloadData is set. Foreground event 999 ends the loop and finishes the hosting activity.
 */
package tw.com.evsalin.balloonbopomo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadGaming extends Thread {
    private static final String appTag = "ThreadGaming";
    /**
     * Volatile because stopThread writes it from another thread while run reads it each frame.
     */
    private volatile boolean mKeepRunning = true;
    /**
     * Once set, saveData does nothing and run finishes the activity after the loop ends.
     */
    private boolean mFinishActivityAtTheEnd = false;
    Context mContext;
    int mCanvasWidth;
    int mCanvasHeight;
    SurfaceHolder mSurfaceHolder;
    boolean mReloadData;
    int mBalloonWidth;
    int mBalloonHeight;
    /**
     * Holds only the newest touch; each frame takes it with getAndSet(null), so earlier events
     * that arrive between two frames are dropped.
     */
    final AtomicReference<MotionEvent> mMotionEvent = new AtomicReference<>();
    ItemBackground mBackground;
    ItemForeground mForeground;
    LinkedList<ItemBalloon> mBalloons = new LinkedList<>();
    long mLastBalloonCreatedTime;
    long mBalloonCreateInterval = BALLOON_CREATE_INTERVAL; // ms
    static final int BALLOON_CREATE_INTERVAL = 2500; // ms
    int mLevel = 1;
    /**
     * Position in the character sequence, returned by BpmTable and fed back to it on the next
     * pick.
     */
    int mOrder = 0;
    /**
     * 0 means no character is chosen. createBalloon then picks one, and move resets it to 0 once a
     * balloon with this id reports type 2.
     */
    int mNextCharBpmId = 0;

    public ThreadGaming(Context context, SurfaceHolder surfaceHolder, int canvasWidth, int canvasHeight,
                        boolean reloadData) {
        mContext = context;
        mCanvasWidth = canvasWidth;
        mCanvasHeight = canvasHeight;
        mSurfaceHolder = surfaceHolder;
        mReloadData = reloadData;
        mBalloonWidth = mContext.getResources().getDimensionPixelSize(R.dimen.balloon_width);
        mBalloonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.balloon_height);
        // A new game erases the stored save. The context must be the MainActivity, or this cast
        // fails.
        if(reloadData == false) {
            AppSetting.writeString(((MainActivity)mContext).getApplication(), "PREFS_GAME_DATA", null);
        }
        // Background and foreground start from the same timestamp.
        long ticks = System.currentTimeMillis();
        mBackground = new ItemBackground(mContext,
                mCanvasWidth, mCanvasHeight,
                ticks);
        mForeground = new ItemForeground(mContext,
                mCanvasWidth, mCanvasHeight, ticks);
    }

    public void stopThread() {
        mKeepRunning = false;
        // The interrupt wakes a blocked wait; the loop exits at its next check of mKeepRunning.
        interrupt();
    }

    public void stopThread(boolean finishActivityAtTheEnd) {
        // Only ever set true here, so a later plain stopThread() cannot cancel a requested finish.
        if(finishActivityAtTheEnd) {
            mFinishActivityAtTheEnd = true;
        }
        stopThread();
    }

    public void saveData() {
        // Once the game has ended, nothing more is written. move saves the final state before it
        // sets this flag.
        if(mFinishActivityAtTheEnd) {
            return;
        }
        JSONObject json_top = new JSONObject();
        JSONArray json_balloon_array = new JSONArray();
        for(int i=0; i<mBalloons.size(); i++) {
            ItemBalloon balloon = mBalloons.get(i);
            // Only rising balloons are stored; all others are left out of the save.
            if(balloon.mState == ItemBalloon.STATE_RAISE) {
                JSONObject json_balloon = balloon.writeJsonString();
                if(json_balloon!=null) {
                    json_balloon_array.put(json_balloon);
                }
            }
        }
        JSONObject json_background = mBackground.writeJsonString();
        JSONObject json_foreground = mForeground.writeJsonString();
        try {
            json_top.put("balloons", json_balloon_array);
            json_top.put("background", json_background);
            json_top.put("foreground", json_foreground);
        } catch(JSONException ex) {
            Log.e(appTag, "saveData failed, err:" + ex.toString());
            return;
        }
        // The JSON has three keys: balloons, background and foreground.
        AppSetting.writeString(((MainActivity)mContext).getApplication(), "PREFS_GAME_DATA", json_top.toString());
    }

    void loadData(long ticks) {
        String strJson = AppSetting.readString(((MainActivity)mContext).getApplication(),
                "PREFS_GAME_DATA");
        // Null means there is no save, and the game starts empty.
        if(strJson!=null) {
            try {
                JSONObject json_top = new JSONObject(strJson);
                JSONArray json_balloon_array = json_top.getJSONArray("balloons");
                JSONObject json_background = json_top.getJSONObject("background");
                JSONObject json_foreground = json_top.getJSONObject("foreground");
                mBackground.readJsonString(json_background);
                mForeground.readJsonString(json_foreground);
                for(int i=0; i<json_balloon_array.length(); i++) {
                    JSONObject json_balloon = json_balloon_array.getJSONObject(i);
                    // A blank balloon with id 0 at (0,0) whose fields readJsonString overwrites;
                    // if reading fails it is destroyed instead of added.
                    ItemBalloon balloon = new ItemBalloon(mContext, 0, 0, 0,
                            mBalloonWidth, mBalloonHeight,
                            mCanvasWidth, mCanvasHeight, ticks);
                    if(balloon.readJsonString(json_balloon)) {
                        mBalloons.add(balloon);
                    } else {
                        balloon.destroy();
                    }
                }
            } catch(JSONException ex) {
                // A malformed save is erased so the next reload does not fail on it again; parts
                // read before the error stay in the game.
                AppSetting.writeString(((MainActivity)mContext).getApplication(), "PREFS_GAME_DATA", null);
                Log.e(appTag, "loadData \"" + strJson + "\", err:" + ex.toString());
            }
        }
    }

    void move(long ticks) {
        mBackground.move(ticks);
        createBalloon(ticks);
        for (int i=0; i<mBalloons.size(); i++) {
            ItemBalloon balloon = mBalloons.get(i);
            DrawableItemEvent moveEvent = balloon.move(ticks);
            // Types 1 and 2 both end a balloon; only type 2 gives its id to the foreground.
            if(moveEvent.type == 1 ||
                    moveEvent.type == 2) {
                mBalloons.remove(balloon);
                i--; // the next balloon now stands at i
                balloon.destroy();
                if(moveEvent.type==2) {
                    mForeground.addBpm(balloon.mBpmId);
                }
                if(moveEvent.type==2 && balloon.mBpmId == mNextCharBpmId) {
                    // Applies only when the balloon carried the current character; balloons with
                    // older ids do not advance the sequence.
                    mNextCharBpmId = 0; // re-generates a new bpm char
                }
            }
        }
        DrawableItemEvent eventForeground = mForeground.move(ticks);
        // The final state is saved, the loop stops after this frame, and run then finishes the
        // activity.
        if(eventForeground.type == 999) {
            saveData();
            mKeepRunning = false;
            mFinishActivityAtTheEnd = true;
        }
    }

    void handleMotionEvent(MotionEvent motionEvent) {
        boolean handleExplode = false;
        for (int i=0; i<mBalloons.size(); i++) {
            ItemBalloon balloon = mBalloons.get(i);
            // The search stops at the first balloon that reports exploding, so one touch pops at
            // most one balloon.
            if(balloon.onTouchEvent(motionEvent) == ItemBalloon.ON_HIT_AND_EXPLODED) {
                handleExplode = true;
                break;
            }
        }
        // since foreground may receive next ActionPress, notify it to ignored next action up
        if(mForeground.onTouchEvent(motionEvent) == ItemForeground.ON_TOUCH_HIT && handleExplode) {
            mForeground.forceIgnoreNextActionUp(true);
        }
    }

    void draw(Canvas canvas) {
        mBackground.draw(canvas);
        for (int i=0; i<mBalloons.size(); i++) {
            ItemBalloon balloon = mBalloons.get(i);
            balloon.draw(canvas);
        }
        mForeground.draw(canvas);
    }

    void release() {
        for (int i=0; i<mBalloons.size(); i++) {
            ItemBalloon balloon = mBalloons.get(i);
            balloon.destroy();
        }
        mBalloons.clear();
        mBackground.destroy();
        mForeground.destroy();
    }

    @Override
    public void run() {
        Log.v(appTag, "enter game thread:" + this.toString() + " mReloadData:" + mReloadData);
        long ticks = System.currentTimeMillis();
        if(mReloadData) {
            loadData(ticks);
        }
        while(mKeepRunning) {
            // A null canvas skips the frame and tries again without moving anything.
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if(canvas == null) {
                Log.w(appTag, "mSurfaceHolder.lockCanvas() return null");
                continue;
            }
            // Clears to transparent so the previous frame does not show through.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            move(ticks);
            MotionEvent motionEvent = mMotionEvent.getAndSet(null);
            if(motionEvent!=null) {
                handleMotionEvent(motionEvent);
            }
            draw(canvas);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
            // The time is taken after posting and drives the next frame's movement.
            ticks = System.currentTimeMillis();
        }
        // Items are released on the game thread after the last frame, before any activity finish.
        release();
        if(mFinishActivityAtTheEnd) {
            Log.v(appTag, "finish the activity by request");
            ((Activity)mContext).finish();
        }
        Log.v(appTag, "leave game thread: " + this.toString());
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        mMotionEvent.set(motionEvent);
        return true;
    }

    void createBalloon(long ticks) {
        boolean needToCreateNewOne = false;
        // 0 means no balloon yet, so the first frame spawns one at once.
        if(mLastBalloonCreatedTime == 0) {
            needToCreateNewOne = true;
        }
        else {
            // Example: with the 2500 ms interval and the last spawn at t=10000, the next balloon
            // appears on the first frame at t>=12500.
            if((ticks - mLastBalloonCreatedTime) >= mBalloonCreateInterval) {
                needToCreateNewOne = true;
            }
        }

        if(needToCreateNewOne) {
            // Random left edge kept inside the canvas: width 1080 and balloon width 200 give x
            // from 0 to 879.
            int x = (int) (Math.random() * (mCanvasWidth - mBalloonWidth));
            // Starts at the bottom edge, just below the visible area.
            int y = mCanvasHeight;
            // A new character is drawn only after the current one was delivered; until then every
            // new balloon repeats it.
            if(mNextCharBpmId == 0) {
                int[] resultArray = BpmTable.getNextBpmCharWithFixedLevel(mOrder);
                mLevel = resultArray[0];
                mNextCharBpmId = resultArray[1];
                mOrder = resultArray[2];
            }
            ItemBalloon balloon = new ItemBalloon(mContext, mNextCharBpmId, x, y,
                    mBalloonWidth, mBalloonHeight,
                    mCanvasWidth, mCanvasHeight, ticks);
            mBalloons.add(balloon);
            mLastBalloonCreatedTime = ticks;
        }
    }
}
