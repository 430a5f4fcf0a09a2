/*
 * Draws a vertically scrolling game background: a full-canvas fill whose colour depends on how far
 * the scene has scrolled, plus sprites spawned from a fixed script. mObjectList is that script,
 * one row per sprite giving type, x and absolute y scaled from the canvas size; the rows are
 * sorted by ascending y and end in a dummy row at ten canvas heights. Each move derives the scroll
 * distance mAbsoluteY from elapsed time, spawns at most the next row, moves live sprites down at
 * the same speed and destroys those past the bottom. After the dummy row, the script restarts.
 * draw only reads what move leaves, and the JSON methods save and restore it.
 */
package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemBackground extends DrawableItem{

	private static final String appTag = "ItemBackground";
	
	private static final int DEFAULT_RAISE_DP_PER_SEC = 5; 
	
	/* object type */
	private static final int ITEM_DUMMY = 0;
	/**
	 * Type ids kept in the DATA_TYPE column. ITEM_DUMMY has zero size and no bitmap, and only
	 * marks the end of the script.
	 */
	private static final int ITEM_STAR = 1;
	private static final int ITEM_MOON = 2;
	private static final int ITEM_FIREBALL_1 = 3;
	private static final int ITEM_FIREBALL_2 = 4;
	private static final int ITEM_FIREBALL_3 = 5;
	private static final int ITEM_SUNNY_CLOUD_1 = 6;
	private static final int ITEM_SUNNY_CLOUD_2 = 7;
	private static final int ITEM_SUN = 8;
	private static final int ITEM_RAINY_CLOUD_GREY = 9;
	private static final int ITEM_RAINY_CLOUD_WHITE = 10;
	
	/**
	 * Column indices into an mObjectList row. The width and height columns are written as 0 and
	 * filled in by the constructor from the type.
	 */
	static final int DATA_TYPE = 0;
	static final int DATA_X = 1;
	static final int DATA_Y_ABSOLUTE = 2;
	static final int DATA_WIDTH = 3;
	static final int DATA_HEIGHT = 4;
	/*
	 *  list composed of object data in format with below:
	 *  { object type, X, Y, Width, Height }
	 */
	private int[][] mObjectList = {
			{ ITEM_STAR, (int)(0.3 * mCanvasWidth), (int)(0.2 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.5 * mCanvasWidth), (int)(0.5 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.1 * mCanvasWidth), (int)(0.8 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.35 * mCanvasWidth), (int)(0.82 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.2 * mCanvasWidth), (int)(0.91 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.42 * mCanvasWidth), (int)(1.08 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.66 * mCanvasWidth), (int)(1.09 * mCanvasHeight), 0, 0 },		
			{ ITEM_MOON, (int)(0.01 * mCanvasWidth), (int)(1.1 * mCanvasHeight), 0, 0 },
			{ ITEM_FIREBALL_1, (int)(0.6 * mCanvasWidth), (int)(1.3 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.5 * mCanvasWidth), (int)(1.64 * mCanvasHeight), 0, 0 },
			{ ITEM_SUNNY_CLOUD_1, (int)(0.3 * mCanvasWidth), (int)(2.1 * mCanvasHeight), 0, 0 },
			{ ITEM_SUNNY_CLOUD_1, (int)(0.5 * mCanvasWidth), (int)(2.4 * mCanvasHeight), 0, 0 },
			{ ITEM_SUNNY_CLOUD_2, (int)(-0.05 * mCanvasWidth), (int)(2.7 * mCanvasHeight), 0, 0 },
			{ ITEM_SUNNY_CLOUD_1, (int)(-0.2 * mCanvasWidth), (int)(3.2 * mCanvasHeight), 0, 0 },
			{ ITEM_SUNNY_CLOUD_2, (int)(0.3 * mCanvasWidth), (int)(3.5 * mCanvasHeight), 0, 0 },
			{ ITEM_SUN, (int)(0.1 * mCanvasWidth), (int)(3.8 * mCanvasHeight), 0, 0 },
			{ ITEM_SUNNY_CLOUD_1, (int)(0.4 * mCanvasWidth), (int)(4.4 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_WHITE, (int)(-0.1 * mCanvasWidth), (int)(4.8 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_WHITE, (int)(0.43 * mCanvasWidth), (int)(5.2 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_GREY, (int)(-0.06 * mCanvasWidth), (int)(5.4 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_WHITE, (int)(0.5 * mCanvasWidth), (int)(5.7 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_WHITE, (int)(0.39 * mCanvasWidth), (int)(5.8 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_GREY, (int)(0.06 * mCanvasWidth), (int)(6.15 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_GREY, (int)(-0.1 * mCanvasWidth), (int)(6.36 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_GREY, (int)(0.33 * mCanvasWidth), (int)(6.52 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_GREY, (int)(0.12 * mCanvasWidth), (int)(6.82 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_WHITE, (int)(-0.05 * mCanvasWidth), (int)(7.21 * mCanvasHeight), 0, 0 },
			{ ITEM_RAINY_CLOUD_WHITE, (int)(0.34 * mCanvasWidth), (int)(7.52 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.4 * mCanvasWidth), (int)(7.85 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.14 * mCanvasWidth), (int)(7.95 * mCanvasHeight), 0, 0 },
			{ ITEM_FIREBALL_2, (int)(0.65 * mCanvasWidth), (int)(8.1 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.5 * mCanvasWidth), (int)(8.34 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.21 * mCanvasWidth), (int)(8.46 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.1 * mCanvasWidth), (int)(8.57 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.35 * mCanvasWidth), (int)(8.77 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.69 * mCanvasWidth), (int)(8.87 * mCanvasHeight), 0, 0 },
			{ ITEM_FIREBALL_2, (int)(-0.2 * mCanvasWidth), (int)(8.94 * mCanvasHeight), 0, 0 },
			{ ITEM_FIREBALL_3, (int)(0.3 * mCanvasWidth), (int)(9.1 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.24 * mCanvasWidth), (int)(9.15 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.58 * mCanvasWidth), (int)(9.33 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.84 * mCanvasWidth), (int)(9.58 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.42 * mCanvasWidth), (int)(9.87 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.16 * mCanvasWidth), (int)(9.89 * mCanvasHeight), 0, 0 },
			{ ITEM_STAR, (int)(0.6 * mCanvasWidth), (int)(9.95 * mCanvasHeight), 0, 0 },
			{ ITEM_DUMMY, 0, 10 * mCanvasHeight, 0, 0 },
	};
	
	int mStarWidth, mStarHeight, mMoonWidth, mMoonHeight, mFbHeight, mFbWidth,
		mSunnyCloudHeight, mSunnyCloudWidth, 
		mSunWidth, mSunHeight;
	int mRainyCloudGreyWidth, mRainyCloudGreyHeight;
	int mRainyCloudWhiteWidth, mRainyCloudWhiteHeight;
	int mPixelPerSec;
	/**
	 * Index of the next mObjectList row to spawn. It advances by at most one per move and wraps to
	 * 0 after the last row.
	 */
	int mObjectListAnchor = 0;
	/**
	 * Time origin of the current scroll cycle; at this time mAbsoluteY equals
	 * mAbsoluteYStartValue.
	 */
	long mAbsoluteYResetTime;
	LinkedList<DrawableItem> mItemList = new LinkedList<DrawableItem>();
	/**
	 * Pixels scrolled in the current cycle. It drives both spawning and the fill colour, and can
	 * start negative after a wrap.
	 */
	int mAbsoluteY;
	int mAbsoluteYStartValue;
	long mTime;
	
	public ItemBackground(Context context,
			int canvasWidth, int canvasHeight,
			long timeStamp) {
		// Field initializers, including the mObjectList coordinates computed from mCanvasWidth and
		// mCanvasHeight, run right after this call returns.
		super(context, 0, 0, 0, 0, canvasWidth, canvasHeight, timeStamp);

		mStarWidth = context.getResources().getDimensionPixelSize(R.dimen.game_star_width);
		mStarHeight = context.getResources().getDimensionPixelSize(R.dimen.game_star_height);
		// Sprites other than the moon and star take a fraction of the canvas width and keep a
		// fixed integer ratio. For example, a 720 px canvas gives a fireball height of 480 and a
		// width of 480*300/436 = 330 after truncation.
		mMoonWidth = mCanvasWidth / 2;
		mMoonHeight = mMoonWidth;
		mFbHeight = mCanvasWidth * 2 / 3;
		mFbWidth = mFbHeight * 300 / 436;
		
		/* sunny cloud */
		mSunnyCloudWidth = mCanvasWidth * 2 / 3;
		mSunnyCloudHeight = mSunnyCloudWidth * 228 / 425;
		
		/* sun */
		mSunWidth = mCanvasWidth * 2 / 3;
		mSunHeight = mSunWidth * 332 / 461;
		
		/* rainy cloud grey */
		mRainyCloudGreyWidth = mCanvasWidth * 2 / 3;
		mRainyCloudGreyHeight = mRainyCloudGreyWidth * 449 / 889;		
		/* rainy cloud white */
		mRainyCloudWhiteWidth = mCanvasWidth * 3 / 5;
		mRainyCloudWhiteHeight = mRainyCloudWhiteWidth * 397 / 628;	
		
		mPixelPerSec = DrawUtil.dpToPx(DEFAULT_RAISE_DP_PER_SEC);
		mAbsoluteYResetTime = timeStamp;
		mAbsoluteY = 0;
		mAbsoluteYStartValue = 0;
		mTime = timeStamp;
		
		/* calculate dimension of all elements */
		for (int i=0; i < mObjectList.length; i++) {
			// Sizes are stored per row because move's spawn test and the spawned item's size both
			// read them.
			int[] object = mObjectList[i];
			object[DATA_WIDTH] = getBitmapWidthByObjectType(object[DATA_TYPE]);
			object[DATA_HEIGHT] = getBitmapHeightByObjectType(object[DATA_TYPE]);
		}
	}
	
	/**
	 * Advances the scene to time in milliseconds. Only the row at the anchor is tested, so when
	 * several rows are due at once they spawn on successive calls.
	 */
	@Override
	DrawableItemEvent move(long time) {
		
		mTime = time;
		int[] candidate = mObjectList[mObjectListAnchor];
		ArrayList<DrawableItem> trash = new ArrayList<DrawableItem>();
		// Recomputed from the cycle origin, not accumulated. At 10 px/s, 2500 ms after
		// mAbsoluteYResetTime it is mAbsoluteYStartValue + 25, and the long product avoids int
		// overflow.
		mAbsoluteY = mAbsoluteYStartValue + (int)((time - mAbsoluteYResetTime) * mPixelPerSec / 1000l);
		
		/* check if the item should create.
		 * item should be created when the screen is just off the item.
		 */
		if (candidate[DATA_Y_ABSOLUTE] + candidate[DATA_HEIGHT] <= mAbsoluteY + mCanvasHeight) {
			// The dummy row has height 0, so it passes the test once mAbsoluteY reaches 9 canvas
			// heights. It spawns nothing and only triggers the wrap.
			if (candidate[DATA_TYPE] != ITEM_DUMMY) {
				// The screen y takes the canvas height, subtracts the row's distance above the
				// scroll position, then subtracts twice the row's height. For example, H=1000,
				// mAbsoluteY=0 and a row at 200 with height 40 give 1000 - 200 - 80 = 720.
				DrawableItem item = new DrawableItem(mContext,
						candidate[DATA_X], (mCanvasHeight - (candidate[DATA_Y_ABSOLUTE] - mAbsoluteY) - candidate[DATA_HEIGHT] * 2),
						candidate[DATA_WIDTH], candidate[DATA_HEIGHT],
						mCanvasWidth, mCanvasHeight, time);
				item.setBitmap(getBitmapByObjectType(candidate[DATA_TYPE]));
				mItemList.add(item);
			}
			
			/* create next item */
			mObjectListAnchor++;
			// The start value makes row 0 due at once. With H=1000 and row 0 at 200 with height
			// 40, it is -(1000-200-40) = -760, and 240 <= -760+1000 holds on the next move.
			if (mObjectListAnchor >= mObjectList.length) {
				mObjectListAnchor = 0;
				mAbsoluteYStartValue = 0 - (mCanvasHeight - mObjectList[mObjectListAnchor][DATA_Y_ABSOLUTE] - mObjectList[mObjectListAnchor][DATA_HEIGHT]);
				mAbsoluteYResetTime = time;
			}
		}
		
		/* descend all items */
		for (int i=0; i < mItemList.size(); i++) {
			DrawableItem item = mItemList.get(i);
			// Each sprite moves from its own mCreateTimeStamp at the scroll speed, so it stays in
			// step with mAbsoluteY. Once mY exceeds the canvas height, the sprite is queued for
			// removal.
			int movePixelFromInitY = (int)((time - item.mCreateTimeStamp) * mPixelPerSec / 1000l);
			item.mY = item.mInitY + movePixelFromInitY;
			if (item.mY > mCanvasHeight) {
				trash.add(item);
			}
		}
		
		/* remove trash items */
		for (int i=0; i < trash.size(); i++) {
			// Removal is deferred to this loop because removing inside the index loop above would
			// shift later items and skip one.
			DrawableItem item = trash.get(i);
			mItemList.remove(item);
			item.destroy();
		}
		trash.clear();
		
		return new DrawableItemEvent(0, mX, mY);
	}

	@Override
	public boolean draw(Canvas canvas) {
		
		// The fill comes first and then the sprites in list order, so sprites spawned later draw
		// over earlier ones.
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, mCanvasWidth, mCanvasHeight);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getColorByAbsoluteY(mAbsoluteY));
		canvas.drawRect(rect, paint);
		
		for (int i=0; i < mItemList.size(); i++) {
			DrawableItem item = mItemList.get(i);
			item.draw(canvas);
		}
		
		return true;
	}

	@Override
	public void destroy() {
		// After this, mItemList is null, so no method that touches it may be called again.
		for (int i=0; i < mItemList.size(); i++) {
			DrawableItem item = mItemList.get(i);
			item.destroy();
		}
		mItemList = null;
	}

	/**
	 * Bands are multiples of the canvas height H, tested in order, so any value up to H stays
	 * night, including negative ones after a wrap. Blends are linear with integer division; at
	 * 1.5H, red is 0x0a + 184*0.5H/H = 10 + 92 = 102.
	 */
	int getColorByAbsoluteY(int absY) {
		/* 夜晚：0a-0-45
		 * 日出：0a-0-45 to c2-e7-de
		 * 白天：c2-e7-de
		 * 日落：c2-e7-de to cc-cc-cc
		 * 雨雲：ccc
		 * 下雨：ccc to 0a-0-45
		 * 夜晚：0a-0-45
		 */
		int rNight=0x0a, gNight=0, bNight=0x45;
		int rSunny=0xc2, gSunny=0xe7, bSunny=0xde;
		int rRainy=0xcc, gRainy=0xcc, bRainy=0xcc;
		int r=rNight, g=gNight, b=bNight;
		int yRelative;
		
		if (absY <= mCanvasHeight) {
			// night remain
		}
		else if (absY <= mCanvasHeight * 2) {
			/* sunrize */
			yRelative = absY - mCanvasHeight;
			r = rNight + (rSunny - rNight) * yRelative / mCanvasHeight;
			g = gNight + (gSunny - gNight) * yRelative / mCanvasHeight;
			b = bNight + (bSunny - bNight) * yRelative / mCanvasHeight;
		}
		else if (absY <= mCanvasHeight * 4) {
			/* sunny remain */
			r = rSunny;
			g = gSunny;
			b = bSunny;
		}
		else if (absY <= mCanvasHeight * 5) {
			/* sun set */
			yRelative = absY - mCanvasHeight * 4;
			r = rSunny + (rRainy - rSunny) * yRelative / mCanvasHeight;
			g = gSunny - (gSunny - gRainy) * yRelative / mCanvasHeight;
			b = bSunny - (bSunny - bRainy) * yRelative / mCanvasHeight;
		}
		else if (absY <= mCanvasHeight * 7) {
			/* rainy remain */
			r = rRainy;
			g = gRainy;
			b = bRainy;
		}
		else if (absY <= mCanvasHeight * 8) {
			/* rainy to night */
			yRelative = absY - mCanvasHeight * 7;
			r = rRainy - (rRainy - rNight) * yRelative / mCanvasHeight;
			g = gRainy - (gRainy - gNight) * yRelative / mCanvasHeight;
			b = bRainy - (bRainy - bNight) * yRelative / mCanvasHeight;
		}
		else {
			/* night revisit */
			r = rNight;
			g = gNight;
			b = bNight;
		}
		
		return Color.rgb(r, g, b);
	}
	
	/**
	 * Width and height both return 0 for ITEM_DUMMY and unknown types, which gives those rows a
	 * zero-size spawn test.
	 */
	int getBitmapWidthByObjectType(int objectType) {
		
		int width = 0;
		
		switch(objectType) {
		case ITEM_STAR:
			width = mStarWidth;
			break;
		case ITEM_MOON:
			width = mMoonWidth;
			break;
		case ITEM_FIREBALL_1: 
		case ITEM_FIREBALL_2:
		case ITEM_FIREBALL_3:
			width = mFbWidth;
			break;
		case ITEM_SUNNY_CLOUD_1: 
		case ITEM_SUNNY_CLOUD_2:
			width = mSunnyCloudWidth;
			break;
		case ITEM_SUN:
			width = mSunWidth;
			break;
		case ITEM_RAINY_CLOUD_GREY:
			width = mRainyCloudGreyWidth;
			break;
		case ITEM_RAINY_CLOUD_WHITE:
			width = mRainyCloudWhiteWidth;
			break;
		default:
			break;
		}
		
		return width;
	}
	
	int getBitmapHeightByObjectType(int objectType) {
		
		int height = 0;
		
		switch(objectType) {
		case ITEM_STAR:
			height = mStarHeight;
			break;
		case ITEM_MOON:
			height = mMoonHeight;
			break;
		case ITEM_FIREBALL_1: 
		case ITEM_FIREBALL_2:
		case ITEM_FIREBALL_3:
			height = mFbHeight;
			break;
		case ITEM_SUNNY_CLOUD_1: 
		case ITEM_SUNNY_CLOUD_2:
			height = mSunnyCloudHeight;
			break;
		case ITEM_SUN:
			height = mSunHeight;
			break;
		case ITEM_RAINY_CLOUD_GREY:
			height = mRainyCloudGreyHeight;
			break;
		case ITEM_RAINY_CLOUD_WHITE:
			height = mRainyCloudWhiteHeight;
			break;
		default:
			break;
		}
		
		return height;
	}
	
	/**
	 * Returns a drawable resource id, or 0 for ITEM_DUMMY and unknown types; move never asks for
	 * the dummy's bitmap.
	 */
	int getBitmapByObjectType(int objectType) {
		
		int resourceId = 0;
		
		switch(objectType) {
		case ITEM_STAR:
			resourceId = R.drawable.star;
			break;
		case ITEM_MOON:
			resourceId = R.drawable.moon;
			break;
		case ITEM_FIREBALL_1: 
			resourceId = R.drawable.fire_balloon_1;
			break;
		case ITEM_FIREBALL_2:
			resourceId = R.drawable.fire_balloon_2;
			break;
		case ITEM_FIREBALL_3:
			resourceId = R.drawable.fire_balloon_3;
			break;
		case ITEM_SUNNY_CLOUD_1: 
			resourceId = R.drawable.cloud;
			break;
		case ITEM_SUNNY_CLOUD_2:
			resourceId = R.drawable.cloud_mirror;
			break;
		case ITEM_SUN:
			resourceId = R.drawable.sun01;
			break;
		case ITEM_RAINY_CLOUD_GREY:
			resourceId = R.drawable.cloud_rainy_grey;
			break;
		case ITEM_RAINY_CLOUD_WHITE:
			resourceId = R.drawable.cloud_rainy_white;
			break;
		default:
			break;
		}
		
		return resourceId;
	}

	/**
	 * Stores the time since mAbsoluteYResetTime instead of absolute timestamps so a restore can
	 * rebase it onto another clock. Items whose own JSON is null are left out, and any
	 * JSONException makes the whole result null.
	 */
	@Override
	public JSONObject writeJsonString() {
		
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
		try{
			json.put("mAbsoluteY", mAbsoluteY);
			json.put("mAbsoluteYStartValue", mAbsoluteYStartValue);
			json.put("mObjectListAnchor", mObjectListAnchor);
			json.put("time-mAbsoluteYResetTime", (mTime - mAbsoluteYResetTime));
			
			for (int i=0; i < mItemList.size(); i++) {
				DrawableItem item = mItemList.get(i);
				JSONObject jsonItem = item.writeJsonString();
				if (jsonItem != null) {
					jsonArray.put(jsonItem);
				}
			}
			json.put("items", jsonArray);
		}
		catch(JSONException e){
			json = null;
		}
		
		return json;
	}

	/**
	 * Appends the saved items to mItemList, each built at mTime and then filled from its JSON. The
	 * scroll fields are set only after every item is read, so on a JSONException the old scroll
	 * state remains, items read so far stay in the list, and the method returns false.
	 */
	@Override
	public boolean readJsonString(JSONObject json) {
		
		boolean result = true;
		int absY, absYstartValue, anchor;
		long timeGap;
		JSONArray array;
		
		try {
			absY = json.getInt("mAbsoluteY");
			absYstartValue = json.getInt("mAbsoluteYStartValue");
			anchor = json.getInt("mObjectListAnchor");
			timeGap = json.getLong("time-mAbsoluteYResetTime");
			array = json.getJSONArray("items");
			
			for (int i=0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				DrawableItem item = new DrawableItem(
						mContext, 0,0,0,0, mCanvasWidth, mCanvasHeight, mTime);
				item.readJsonString(jsonObject);
				mItemList.add(item);
			}
			mAbsoluteY = absY;
			mAbsoluteYStartValue = absYstartValue;
			mObjectListAnchor = anchor;
			// For example, a saved gap of 4000 ms with mTime = 50000 gives 46000, so a move at
			// 50000 continues from the saved distance.
			mAbsoluteYResetTime = mTime - timeGap;
		}
		catch(JSONException e) {
			Log.e(appTag, e.toString());
			result = false;
		}
		
		return result;
	}

}
