package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Decodes each drawable resource once and shares the bitmap among its users. Every getBitmap is
 * matched by a releaseBitmap; the bitmap is recycled when its last user releases it. Called from
 * the game thread and the UI thread, so every access is synchronized.
 */
public class BitmapWarehouse {
    private static final HashMap<Integer, Bitmap> mBitmaps = new HashMap<>();
    private static final HashMap<Integer, Integer> mUsers = new HashMap<>();

    public static synchronized Bitmap getBitmap(Context context, int resId) {
        Bitmap bitmap = mBitmaps.get(resId);
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            mBitmaps.put(resId, bitmap);
            mUsers.put(resId, 0);
        }
        mUsers.put(resId, mUsers.get(resId) + 1);
        return bitmap;
    }

    public static synchronized void releaseBitmap(int resId) {
        Integer users = mUsers.get(resId);
        if(users == null) {
            return;
        }
        if(users > 1) {
            mUsers.put(resId, users - 1);
        }
        else {
            mUsers.remove(resId);
            Bitmap bitmap = mBitmaps.remove(resId);
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
