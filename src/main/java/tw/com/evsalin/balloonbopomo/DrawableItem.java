package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bitmap drawn into the rectangle (mX, mY, mWidth, mHeight) of the game canvas. It can be sent in
 * a straight line to a destination over a given time; move places it along that line.
 */
public class DrawableItem {
    private static final String appTag = "DrawableItem";

    Context mContext;
    int mX;
    int mY;
    int mWidth;
    int mHeight;
    int mInitY;
    long mCreateTimeStamp;
    int mCanvasWidth;
    int mCanvasHeight;
    // the straight trip from (mStartX, mStartY) to (mDestX, mDestY)
    int mStartX;
    int mStartY;
    int mDestX;
    int mDestY;
    long mStartTime;
    long mDuration;
    int mBitmapResId;
    Bitmap mBitmap;
    Object mId;

    public DrawableItem(Context context, int x, int y, int width, int height,
                        int canvasWidth, int canvasHeight, long currentTimestamp) {
        mContext = context;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mInitY = y;
        mCreateTimeStamp = currentTimestamp;
        mCanvasWidth = canvasWidth;
        mCanvasHeight = canvasHeight;
        setDestination(x, y, currentTimestamp, 0);
    }

    /**
     * Moves the item from where it is now to (x, y), starting at startTime and taking duration ms.
     */
    public void setDestination(int x, int y, long startTime, long duration) {
        mStartX = mX;
        mStartY = mY;
        mDestX = x;
        mDestY = y;
        mStartTime = startTime;
        mDuration = duration;
    }

    /**
     * Places the item on its trip at the given time, exactly on the destination once the time is up.
     */
    DrawableItemEvent move(long currentTimestamp) {
        long elapsed = currentTimestamp - mStartTime;
        if(elapsed >= mDuration) {
            mX = mDestX;
            mY = mDestY;
        }
        else if(elapsed > 0) {
            mX = mStartX + (int)((mDestX - mStartX) * elapsed / mDuration);
            mY = mStartY + (int)((mDestY - mStartY) * elapsed / mDuration);
        }
        return new DrawableItemEvent(0, mX, mY);
    }

    public boolean draw(Canvas canvas) {
        Bitmap bitmap = getCurrentBitmap();
        if(bitmap == null) {
            return false;
        }
        canvas.drawBitmap(bitmap, null, new Rect(mX, mY, mX + mWidth, mY + mHeight), null);
        return true;
    }

    public Bitmap getCurrentBitmap() {
        return mBitmap;
    }

    /**
     * Takes the resource's bitmap from BitmapWarehouse and releases the one held before.
     */
    public void setBitmap(int resId) {
        Bitmap bitmap = BitmapWarehouse.getBitmap(mContext, resId);
        if(mBitmap != null) {
            BitmapWarehouse.releaseBitmap(mBitmapResId);
        }
        mBitmap = bitmap;
        mBitmapResId = resId;
    }

    public void destroy() {
        if(mBitmap != null) {
            BitmapWarehouse.releaseBitmap(mBitmapResId);
            mBitmap = null;
        }
    }

    public boolean isHit(int x, int y) {
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    public int onTouchEvent(MotionEvent event) {
        return 0;
    }

    public void setId(Object id) {
        mId = id;
    }

    public Object id() {
        return mId;
    }

    public JSONObject writeJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("mX", mX);
            json.put("mY", mY);
            json.put("mWidth", mWidth);
            json.put("mHeight", mHeight);
            json.put("mInitY", mInitY);
            json.put("mCreateTimeStamp", mCreateTimeStamp);
            json.put("mBitmapResId", mBitmapResId);
            if(mId instanceof Integer) {
                json.put("mId", mId);
            }
        }
        catch (JSONException e) {
            Log.e(appTag, e.toString());
            json = null;
        }
        return json;
    }

    public boolean readJsonString(JSONObject json) {
        try {
            int x = json.getInt("mX");
            int y = json.getInt("mY");
            int width = json.getInt("mWidth");
            int height = json.getInt("mHeight");
            int initY = json.getInt("mInitY");
            long createTimeStamp = json.getLong("mCreateTimeStamp");
            int resId = json.getInt("mBitmapResId");
            mX = x;
            mY = y;
            mWidth = width;
            mHeight = height;
            mInitY = initY;
            mCreateTimeStamp = createTimeStamp;
            setDestination(x, y, createTimeStamp, 0);
            if(resId != 0) {
                setBitmap(resId);
            }
            mId = json.has("mId") ? Integer.valueOf(json.getInt("mId")) : null;
        }
        catch (JSONException e) {
            Log.e(appTag, e.toString());
            return false;
        }
        return true;
    }
}
