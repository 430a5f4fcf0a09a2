/*
 * An overlay drawn above the game that holds an exit button, a strip of up to six recently added
 * character images along the top edge, and the background music. Pressing the exit button shows a
 * pressed icon, and releasing it shows a confirm dialog. Confirming sets a flag that move turns
 * into event code 999 on every later frame. Tapping a strip image replays its sound and enlarges
 * it. Music plays tracks 1 to 6 in turn, advanced from onEffectSoundFinish, and both the strip and
 * the current track are saved and restored through JSON.
 */
package tw.com.evsalin.balloonbopomo;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemForeground extends DrawableItem 
							implements ConfirmDialog.ConfirmDialogListener,
							EffectSoundPlayer.EffectSoundPlayerListener {
	private static final String appTag = "ThemeForeground";
	
	public static final int ON_TOUCH_NO_HIT = 0;
	public static final int ON_TOUCH_HIT = 1;
	
	/**
	 * playBgm maps ids 1 to 6 to bgm001.mp3 through bgm006.mp3; 0 or any other value stops the
	 * music.
	 */
	private static final int BGM_TRACK_MUTE = 0;
	private static final int BGM_TRACK_1 = 1;
	private static final int BGM_TRACK_2 = 2;
	private static final int BGM_TRACK_3 = 3;
	private static final int BGM_TRACK_4 = 4;
	private static final int BGM_TRACK_5 = 5;
	private static final int BGM_TRACK_6 = 6;
	private static final int BGM_TOTAL = 6;
	
	private static final int MAX_BPM_LIST_SIZE = 6;
	/**
	 * This is how long, in milliseconds, the exit icon may keep its pressed look before move
	 * restores it.
	 */
	private static final long MAX_BUTTON_PRESSED_TIME = 500;
	
	int mBpmFirstImageSize;
	int mBpmImageSize;
	long mCurrentTimestamp = 0;

	boolean mRequestExitApplication = false;
	boolean mIsFragmentConfirmInFront = false;
	boolean mIsExitButtonPressed = false;
	boolean mIsMuteButtonPressed = false;
	/**
	 * While this is set, the next release on the exit button only restores its icon and clears the
	 * flag, without opening the dialog.
	 */
	boolean mIgnoreNextActionUp = false;
	long mMutePressTimestamp = 0;
	long mExitPressTimestamp = 0;
	/**
	 * This is non-null while a dialog is open; startConfirmDialog refuses to open another until
	 * onFinishConfirmDialog clears it.
	 */
	ConfirmDialog mConfirmDialog = null;
	EffectSoundPlayerBopomo mBopomoPlayer;
	/**
	 * Field initializers run before the constructor body, so the playBgm call in the constructor
	 * starts track 1.
	 */
	int mBgmId = BGM_TRACK_1;
	DrawableItem mExit;
	DrawableItem mMute;
	EffectSoundPlayer mBgmPlayer;
    /**
     * Strip items are kept in the order added, oldest first; each carries its bpm id as an Integer
     * set through setId.
     */
    ArrayList<DrawableItem> mBpmDrawableList = new ArrayList<DrawableItem>();

    public ItemForeground(Context context, int canvasWidth, int canvasHeight, long currentTimestamp) {
    	super(context, 0, 0, 0, 0, canvasWidth, canvasHeight, currentTimestamp);
    	// The exit button is a square one fifth of the canvas width, placed in the bottom-left
    	// corner.
    	int width = canvasWidth/5;
    	int height = width;
    	int x = 0;
    	int y = mCanvasHeight - height;
    	mExit = new DrawableItem(context, x, y, width, height, canvasWidth, canvasHeight, currentTimestamp);
    	mExit.setBitmap(R.drawable.icon_exit);
        
    	// The selected strip image is a quarter of the canvas width, and the others are a sixth.
    	mBpmFirstImageSize = mCanvasWidth/4;
    	mBpmImageSize = mCanvasWidth/6;
    	playBgm();
    	mBopomoPlayer = new EffectSoundPlayerBopomo(mContext);
    }
    
    public void addBpm(int bpmId) {
    	// Once six images are held, the oldest is destroyed and dropped before the new one is
    	// added, so the strip keeps the latest six.
    	if(mBpmDrawableList.size() >= MAX_BPM_LIST_SIZE) { //out of size
    		DrawableItem removeBpm = mBpmDrawableList.get(0);
    		removeBpm.destroy();
    		mBpmDrawableList.remove(0);
    	}
	    DrawableItem bpmItem = new DrawableItem(mContext, 0, 0, 0, 0, mCanvasWidth, mCanvasHeight, mCreateTimeStamp);
	    bpmItem.setBitmap(BpmTable.getCharImageByBpmId(bpmId));
	    bpmItem.setId(new Integer(bpmId));
	    mBpmDrawableList.add(bpmItem);
	    // The new image sits at the last index, so it becomes the large one.
	    resizeBpmDrawableList(mBpmDrawableList.size() - 1); 
    }
    
    
    /**
     * Lays the images out left to right along y = 0, starting from the newest (last index), so the
     * newest is leftmost; only largeIdx gets the large size. For example, with canvas width 1080
     * (sizes 270 and 180), three items and largeIdx 2: item 2 is at x 0 with width 270, item 1 at
     * x 270, and item 0 at x 450.
     */
    public void resizeBpmDrawableList(int largeIdx) {
    	int bmpTotalWidth = 0;
    	int bmpTotalHeight = 0;
    	
    	for(int i = mBpmDrawableList.size() - 1; i >= 0; i--) { // to make z-order
    		DrawableItem element = mBpmDrawableList.get(i);
    		int width = largeIdx == i ? mBpmFirstImageSize : mBpmImageSize;
    		int height = width;
    		element.mX = bmpTotalWidth;
    		element.mY = bmpTotalHeight;
    		element.mWidth = width;
    		element.mHeight = height;
    		bmpTotalWidth += width;
    	}
    	
    }
    
	public void forceIgnoreNextActionUp(boolean ignore){
		mIgnoreNextActionUp = ignore;
	}
    
    @Override
    public int onTouchEvent(MotionEvent event){
    	int result = ON_TOUCH_NO_HIT;
    	int action = event.getAction();
    	switch (action) {
        case MotionEvent.ACTION_DOWN:
            Log.i(appTag, "ACTION_DOWN");
            
            //if hit exit button
            if(mExit.isHit((int)event.getX(), (int)event.getY())) {
            	mExit.setBitmap(R.drawable.icon_exit_pressed);
            	mIsExitButtonPressed = true;
            	mExitPressTimestamp = mCurrentTimestamp;
            	result = ON_TOUCH_HIT;
            	break;
            }           	       	
            
            // if hit bpm image
            for(int i = 0; i < mBpmDrawableList.size(); i++) {
            	DrawableItem element = mBpmDrawableList.get(i);
            	if(element.isHit((int)event.getX(), (int)event.getY()))
            	{
            		mBopomoPlayer.playBopomoSound((Integer)element.id());
            		resizeBpmDrawableList(i);
            		return ON_TOUCH_HIT;
            	}
            }
            // nothing hit: falls through to the ACTION_UP handling
        case MotionEvent.ACTION_UP:
            Log.i(appTag, "ACTION_UP");
            
            // The release opens the dialog whenever it lands on the button, whether or not the
            // press began there. mIsExitButtonPressed is not cleared here; move clears it after
            // the time limit.
            if(mExit.isHit((int)event.getX(), (int)event.getY())) {
            	mExit.setBitmap(R.drawable.icon_exit);
            	if(mIgnoreNextActionUp)
            	{
            		mIgnoreNextActionUp = false;
            	}
            	else {
	            	//Confirm exit now
	            	startConfirmDialog(ConfirmDialog.TYPE_EXIT, R.string.title_exit, R.string.desc_exit);
            	}
            	result = ON_TOUCH_HIT;
            }   
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        	// Any move, cancel or outside event drops the pressed look, but a later release over
        	// the button still opens the dialog.
        	if(mIsExitButtonPressed) {
        		mExit.setBitmap(R.drawable.icon_exit);
        		mIsExitButtonPressed = false;
        	}
            break;
    	}
    	return result;
    }
    
    @Override
    public DrawableItemEvent move(long currentTimestamp) {
    	DrawableItemEvent result = null;
    	mCurrentTimestamp = currentTimestamp;
    	
    	// Once the exit is confirmed, every call returns code 999 and skips the rest.
    	if(mRequestExitApplication)
    	{
    		result = new DrawableItemEvent(999, 0, 0);
    		return result;
    	}
    	
    	if(mIsExitButtonPressed) {
    		// Restores the normal icon once it has looked pressed for more than 500 ms; for
    		// example, pressed at 1000 and checked at 1501.
    		if(currentTimestamp - mExitPressTimestamp > MAX_BUTTON_PRESSED_TIME) {
    			mExit.setBitmap(R.drawable.icon_exit);
            	mIsExitButtonPressed = false;
    		}
    	}
    	
    	result = new DrawableItemEvent(0, 0, 0);
        return result;
    }
    
    @Override
    public boolean draw(Canvas canvas) {
        // The exit button is painted first, then the strip images in list order, so where they
        // overlap a later item covers an earlier one. The method always returns true.
        mExit.draw(canvas);
        
    	// draw bpm list
        for(int i = 0; i < mBpmDrawableList.size(); i++) {
        	DrawableItem element = mBpmDrawableList.get(i);
        	element.draw(canvas);
        }
        
    	return true;
    }
    
    @Override
    public void destroy() {
    	if(mExit != null)
    	{
    		mExit.destroy();
    		mExit = null;
    	}
    	if(mMute != null)
    	{
    		mMute.destroy();
    		mMute = null;
    	}
    	if(mBgmPlayer != null) {
    		mBgmPlayer.destroy();
    		mBgmPlayer = null;
    	}
    	if(mBopomoPlayer != null) {
    		mBopomoPlayer.destroy();
    		mBopomoPlayer = null;
    	}
    	// Each strip item is destroyed before the list is cleared so that its own resources are
    	// released.
    	for(int i = 0; i < mBpmDrawableList.size(); i++) {
        	DrawableItem element = mBpmDrawableList.get(i);
        	element.destroy();
        }
    	mBpmDrawableList.clear();
    }

 // start confirmation dialog
 	private void startConfirmDialog(int confirmationType, int titleStringId, int descStringId)
 	{
 		// mContext must be an Activity here, because its FragmentManager shows the dialog; any
 		// other Context makes the cast throw ClassCastException.
 		if(mConfirmDialog == null) 
 		{
 			// Create & set up fragment
 			FragmentManager fragmentManager = ((Activity)mContext).getFragmentManager();		
 			mConfirmDialog = new ConfirmDialog();
 			// Registering this object as the listener routes the user's answer to
 			// onFinishConfirmDialog.
 			mConfirmDialog.setListener(this);
 			
 			// Set fragment data
 			Bundle args = new Bundle();
 			// TYPE_EXIT is the value onFinishConfirmDialog checks for the exit question.
 			args.putInt("ToolType", confirmationType);
 			args.putString("Title", mContext.getResources().getString(titleStringId));
 			args.putString("Desc", mContext.getResources().getString(descStringId));
 			mConfirmDialog.setArguments(args);
 			
 			// Display fragment
 			mIsFragmentConfirmInFront = true;
 			mConfirmDialog.show(fragmentManager, "startConfirmDialog");
 		}
 		else
 		{
 			Log.w(appTag, "warning, cannot display dialog since it exists "+mConfirmDialog);
 		}
 	}
 	
 	@Override
 	public void onFinishConfirmDialog(int questionMode, int btnResult) 
 	{
 		Log.v(appTag, "onFinishConfirmDialog "+questionMode+" "+btnResult);
 		mIsFragmentConfirmInFront = false;

 		// Only button result 1 on the exit question requests exit; any other answer just closes
 		// the dialog.
 		switch(questionMode) {
		case ConfirmDialog.TYPE_EXIT:
			if(btnResult == 1) {
				mRequestExitApplication = true;
			}
			break;		
		}
 		
 		// Clearing the reference lets startConfirmDialog open a new dialog later.
 		mConfirmDialog = null;
 	}
 	
 	@Override
    public JSONObject writeJsonString() {
 		JSONObject json = new JSONObject();
 		JSONArray jsonArray = new JSONArray();
 		try { 			
	    	for(int i = 0; i < mBpmDrawableList.size(); i++)
			{
				DrawableItem item = mBpmDrawableList.get(i);
				// Items whose own serialization returns null are skipped rather than failing the
				// whole save; any JSONException makes the method return null.
				JSONObject jsonItem = item.writeJsonString();
				if(jsonItem != null) {
					jsonArray.put(jsonItem);
				}
			}
    		
    		json.put("items", jsonArray);
			json.put("mBgmId", mBgmId);
		}
        catch (JSONException e) 
    	{
        	json = null;
        }
		return json;		
    }
	
	@Override
    public boolean readJsonString(JSONObject jsonObject) {
		boolean result = true;
		try {
			// Restored items are appended to whatever the list already holds. The six-item cap and
			// resizeBpmDrawableList are not applied, so each item's geometry comes from its own
			// readJsonString.
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			for(int i = 0; i < jsonArray.length(); ++i) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				DrawableItem bpmItem = new DrawableItem(mContext, 0, 0, 0, 0, mCanvasWidth, mCanvasHeight, mCreateTimeStamp);
				bpmItem.readJsonString(itemJson);
				mBpmDrawableList.add(bpmItem);
			}   	        
	        // The track id is read after the items, so if it is missing the items stay added and
	        // the result is false; otherwise the music restarts on the saved track.
	        mBgmId = jsonObject.getInt("mBgmId");
	        playBgm();
		} 
		catch (JSONException e) {
			result = false;
			Log.e(appTag, e.toString());
		}
		return result;		
	}
	
	private void playBgm() {
	    // The player is created on first use and registered for finish callbacks, which drive the
	    // track rotation.
	    if(mBgmPlayer == null) {
	    	mBgmPlayer = new EffectSoundPlayer(mContext);
	    	mBgmPlayer.setListsner(this);
        }
	    switch(mBgmId) {
	        case BGM_TRACK_1:
	        	mBgmPlayer.playEffectSound(300, "bgm001.mp3", false);
	        	break;
	        case BGM_TRACK_2:
	        	mBgmPlayer.playEffectSound(300, "bgm002.mp3", false);
	        	break;
	        case BGM_TRACK_3:
	        	mBgmPlayer.playEffectSound(300, "bgm003.mp3", false);
	        	break;
	        case BGM_TRACK_4:
	        	mBgmPlayer.playEffectSound(300, "bgm004.mp3", false);
	        	break;
	        case BGM_TRACK_5:
	        	mBgmPlayer.playEffectSound(300, "bgm005.mp3", false);
	        	break;
	        case BGM_TRACK_6:
	        	mBgmPlayer.playEffectSound(300, "bgm006.mp3", false);
	        	break;
	        // Track 0 or any unknown id stops the music by destroying the player, but the
	        // reference is kept here.
	        case BGM_TRACK_MUTE:
	        default:
	        	mBgmPlayer.destroy();
	        	break;
        }
	}

	@Override
	public void onEffectSoundFinish(EffectSoundPlayer player, int effectId) {
		// Each finished track starts the next one, wrapping from 6 back to 1, so the music loops.
		// For track 0 or an unknown id the player is destroyed and nulled, so a later playBgm
		// builds a new one.
		switch(mBgmId) {
        case BGM_TRACK_1:
        	mBgmId = BGM_TRACK_2;
        	playBgm();
        	break;
        case BGM_TRACK_2:
        	mBgmId = BGM_TRACK_3;
        	playBgm();
        	break;
        case BGM_TRACK_3:
        	mBgmId = BGM_TRACK_4;
        	playBgm();
        	break;
        case BGM_TRACK_4:
        	mBgmId = BGM_TRACK_5;
        	playBgm();
        	break;
        case BGM_TRACK_5:
        	mBgmId = BGM_TRACK_6;
        	playBgm();
        	break;
        case BGM_TRACK_6:
        	mBgmId = BGM_TRACK_1;
        	playBgm();
        	break;
        case BGM_TRACK_MUTE:
        default:
        	mBgmPlayer.destroy();
        	mBgmPlayer = null;
        	break;
	    }		
	}
}
