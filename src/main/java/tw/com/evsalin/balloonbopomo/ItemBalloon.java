/*
 * A balloon sprite that rises toward the top of the canvas, turns into its character image when
 * tapped, and reports how far along it is through the event codes returned by move. The owner
 * calls move each frame with the clock, then getCurrentBitmap to draw it. move stores the
 * timestamp that getCurrentBitmap and onTouchEvent both use. After a tap, getCurrentBitmap slides
 * and grows the item toward a centered square. move reports code 2 once the pop time runs out, or
 * code 1 when the rise ends off-screen. writeJsonString and readJsonString save and restore the
 * id, state and position.
 */
package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemBalloon extends DrawableItem {
	private static final String appTag = "ItemBalloon";
	
	public static final int ON_HIT_AND_EXPLODED = 999;
	private static final int DEFAULT_INTERVAL = 15000;
	private static final int DEFAULT_POP_CHAR_DURATION = 500;
	private static final int DEFAULT_POP_CHAR_MOVING_DURATION = 125;
	
	static final int STATE_RAISE = 0;
	static final int STATE_POP_CHAR = 1;
	static final int STATE_DEAD_BY_OOS = 2;//out of screen
	static final int STATE_DEAD_BY_HIT = 3;
	
	/**
	 * Field initializers run after the super(...) call, so mContext here holds whatever
	 * DrawableItem's constructor stored.
	 */
	EffectSoundPlayerBopomo mSound = new EffectSoundPlayerBopomo(mContext);
	
    int mBpmId;
    int mCharResId;
    int mBalloonResId;
    Bitmap mBalloon;
    Bitmap mChar;
    long mPopCharStartTime;
    int mCharImageSize;
    long mTimeStamp;
    int mPopStartX;
    int mPopStartY; 
    int mState;

    public ItemBalloon(Context context, int bpmId, int x, int y, int width, int height, int canvasWidth, int canvasHeight, long currentTimestamp) {
        super(context, x, y, width, height, canvasWidth, canvasHeight, currentTimestamp);
        mBpmId = bpmId;
        mTimeStamp = currentTimestamp;
        // A bpm id of zero or below loads no bitmaps, so getCurrentBitmap returns null for such a
        // balloon and destroy releases nothing.
        if(bpmId > 0) {
	        mCharResId = BpmTable.getCharImageByBpmId(mBpmId);    	
	        mBalloonResId = BpmTable.getRandomBalloonImageByBpmId(mBpmId);
	        mBalloon = BitmapWarehouse.getBitmap(mContext, mBalloonResId);
	        mChar = BitmapWarehouse.getBitmap(mContext, mCharResId);
        }
        // The character square is half the shorter canvas side; for example 1080x1920 gives 540.
        mCharImageSize = (mCanvasHeight > mCanvasWidth) ? (mCanvasWidth/2) : (mCanvasHeight/2);
        
        // A destination y of minus the item height puts the target just past the top edge, so
        // reaching it means the balloon has left the screen.
        setDestination(x, 0 - height, mCreateTimeStamp, DEFAULT_INTERVAL);
        mState = STATE_RAISE;
    }
    /* override to applied movement */
    @Override
    public DrawableItemEvent move(long currentTimestamp) {
    	// Event codes are 0 while still travelling, 1 once the rise has ended at the destination
    	// (and on every later call), and 2 once when the pop display time has run out.
    	DrawableItemEvent result = null;
    	mTimeStamp = currentTimestamp;
    	
    	/* float to up */
    	if(mState == STATE_RAISE) {
    		super.move(currentTimestamp);
    	} 	
    	else if(mState == STATE_POP_CHAR){
    		// During the pop the item does not travel. After more than 500 ms since the tap it
    		// reports 2 and becomes DEAD_BY_HIT, which matches no branch and goes straight to the
    		// position check on later calls.
    		if(currentTimestamp - mPopCharStartTime > DEFAULT_POP_CHAR_DURATION) {
    			mState = STATE_DEAD_BY_HIT;
    			result = new DrawableItemEvent(2, mX, mY);
    	        return result;
    		}
    	}
    	else if(mState == STATE_DEAD_BY_OOS) {
    		result = new DrawableItemEvent(1, mX, mY);
	        return result;
    	}
    	
    	// Pop and dead-by-hit states also reach this check; they get code 1 with a warning only if
    	// their position happens to equal the destination.
    	if(mX == mDestX && mY == mDestY) {
    		if(mState == STATE_RAISE) {
    			mState = STATE_DEAD_BY_OOS;
    			result = new DrawableItemEvent(1, mX, mY);
    		}
    		else {
    			result = new DrawableItemEvent(1, mX, mY);
        		Log.w(appTag, "warning! Balloon is not raising but out of range. mState:"+mState);
    		}
    	}
    	else {
    		result = new DrawableItemEvent(0, mX, mY);
    	}
        
        return result;
    }
    
    @Override
    public Bitmap getCurrentBitmap() {
    	// Returns null for both dead states. During the pop it rewrites mX, mY, mWidth and mHeight
    	// as a side effect, based on the mTimeStamp left by the last move call.
    	Bitmap result = null;
    	if(mState == STATE_POP_CHAR) {
    		/* balloon x y will be change so that ensure burst is smoothly */
    		if(mTimeStamp - mPopCharStartTime > DEFAULT_POP_CHAR_MOVING_DURATION) {
    			mX = mCanvasWidth/2 - mCharImageSize/2;
    			mY = mCanvasHeight/2 - mCharImageSize/2;
    			mWidth = mCharImageSize;
    			mHeight = mCharImageSize;
    		}
    		else {
    			// This is a linear slide from the tap position to the centered square. On
    			// 1080x1920 with size 540 the target x is 270, so starting from 700 at 62 ms in, x
    			// = 700 - 430*62/125 = 700 - 213 = 487.
    			mX = mPopStartX - (int)((mPopStartX - (mCanvasWidth/2 - mCharImageSize/2))*(mTimeStamp - mPopCharStartTime)/DEFAULT_POP_CHAR_MOVING_DURATION);
    			mY = mPopStartY - (int)((mPopStartY - (mCanvasHeight/2 - mCharImageSize/2))*(mTimeStamp - mPopCharStartTime)/DEFAULT_POP_CHAR_MOVING_DURATION);
    			// Each frame applies the growth to the width already grown on the last frame, so
    			// the size closes on mCharImageSize faster than the position closes on the center;
    			// height is kept equal to width.
    			mWidth = mWidth + (int)((mCharImageSize - mWidth)*(mTimeStamp - mPopCharStartTime)/DEFAULT_POP_CHAR_MOVING_DURATION);
    			mHeight = mWidth;
    		}
    		result = mChar;
    	}
    	else if(mState == STATE_RAISE) {
    		result = mBalloon;
    	}
    	
    	return result;
    }
    
    @Override
    public void destroy() {
    	// Each bitmap is returned to BitmapWarehouse only if it was obtained, and nulling the
    	// fields makes a second destroy call do nothing.
    	if(mBalloon != null) {
	        BitmapWarehouse.releaseBitmap(mBalloonResId);
	        mBalloon = null;
    	}
    	if(mChar != null){
	        BitmapWarehouse.releaseBitmap(mCharResId);
	        mChar = null;
    	}
    	if(mSound != null){
    		mSound.destroy();
    		mSound = null;
    	}
    }
    
    @Override
    public int onTouchEvent(MotionEvent event) {
    	int result = 0;
    	int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
        	// Only a press that lands on a rising balloon counts. The pop starts from the current
        	// position and from the time of the last move call, not the event time.
        	if(mState == STATE_RAISE && isHit((int)event.getX(), (int)event.getY())) {
        		mState = STATE_POP_CHAR;
        		mPopStartX = mX;
        		mPopStartY = mY;
        		mPopCharStartTime = mTimeStamp;
  	 	       if(mSound != null) {
		    	   	mSound.playBopomoSound(mBpmId);
		       }
  	 	      result = ON_HIT_AND_EXPLODED;
        	}
        }
    	return result;
    }
    
    @Override
    public JSONObject writeJsonString() {
    	// Only the id, state and position are stored; timestamps, size and resource ids are not.
    	// If any put fails the method returns null.
    	JSONObject json = new JSONObject();
    	try {
			json.put("mBpmId", mBpmId);	
			json.put("mState", mState);
			json.put("mX", mX);
			json.put("mY", mY);    	
    	}
    	catch (JSONException e) { 
    		Log.e(appTag, e.toString());
    		json = null;
    	}
		return json;
    }
    
    @Override
    public boolean readJsonString(JSONObject jsonObject) {
    	boolean result = true;
    	try {
    		// All four keys are read before anything changes, so a missing key leaves the balloon
    		// untouched and the method returns false.
    		int x = jsonObject.getInt("mX");
    		int y = jsonObject.getInt("mY");
    		int state = jsonObject.getInt("mState");
			int bpmId = jsonObject.getInt("mBpmId");
			// A non-positive id is rejected with no change to the balloon.
			if(bpmId <= 0) {
				result = false;
			}
			else {
				/* release */
		        if(mBalloon != null) {
			        BitmapWarehouse.releaseBitmap(mBalloonResId);
			        mBalloon = null;
		    	}
		    	if(mChar != null){
			        BitmapWarehouse.releaseBitmap(mCharResId);
			        mChar = null;
		    	}
				/* update and get resource */
				mBpmId = bpmId;
				mCharResId = BpmTable.getCharImageByBpmId(mBpmId);    	
		        mBalloonResId = BpmTable.getRandomBalloonImageByBpmId(mBpmId);
		        mBalloon = BitmapWarehouse.getBitmap(mContext, mBalloonResId);
		        mChar = BitmapWarehouse.getBitmap(mContext, mCharResId);
		        
		        mX = x;
		        mY = y;
				mState = state;
				// The remaining time is scaled to the distance left, keeping the rise at
				// mCanvasHeight + mHeight per DEFAULT_INTERVAL. For example, with canvas height
				// 1920, mHeight 200 and mY 860: 15000*1060/2120 = 7500 ms.
				setDestination(x, 0 - mHeight, mTimeStamp, (DEFAULT_INTERVAL * (mY + mHeight))/(mCanvasHeight + mHeight)); 
				// A restored pop restarts its animation from the saved position at the current
				// timestamp.
				if(mState == STATE_POP_CHAR) {
					mPopCharStartTime = mTimeStamp;
					mPopStartX = mX;
					mPopStartY = mY;
				}
			}
		} 
    	catch (JSONException e) {
    		Log.e(appTag, e.toString());
    		result = false;
    	}
    	return result;
    }
}
