/*
 * Hosts the app's three screens (splash, purchase prompt and game canvas) inside one full-screen
 * portrait layout. The current screen index is kept in mCurrentLayout, saved across recreation and
 * shown again on each onResume. onPause saves canvas data and hides everything through
 * cleanLayout. Each show*Layout method sets the index at once but posts its view work to the
 * main-thread Handler, so the splash thread's completion callback can call it. Purchase results
 * from IabBridge set a stored full-version flag that removes ads and is passed to the canvas view.
 * A ConfirmDialog reports each outcome and, once dismissed, starts a game.
 */
package tw.com.evsalin.balloonbopomo;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements ThreadSplashUi.ThreadSplashUiListener, View.OnClickListener, IabBridge.IabBridgeListener, ConfirmDialog.ConfirmDialogListener {
    private static final String INAPP_PUBLIC_KEY = "YOUR_INAPP_PUBLIC_KEY";
    // Layouts: splash, purchase, canvas
    static final String SAVE_INSTANCE_STATE_LAYOUT_ID = "layout";
    /**
     * Values of mCurrentLayout; onResume falls back to the splash screen for any other value.
     */
    static final int LAYOUT_SPLASH = 0;
    static final int LAYOUT_PURCHASE = 1;
    static final int LAYOUT_CANVAS = 2;
    /**
     * Written by each show*Layout method before its posted view work runs, so onSaveInstanceState
     * and onPause already see the target screen even if the post is still queued.
     */
    int mCurrentLayout;

    private static final String appTag = "MainActivity";

    // In App Payment -----------------------------
    // The helper object
    IabBridge mIabBridge;
    // SKUs for our products: the premium upgrade (non-consumable)
    private static final String SKU_FULL_VERSION = "full_version";
    // --------------------------------------------

    Handler mHandler = new Handler();
    /**
     * Created anew in every onResume and destroyed in every onPause; the show*Layout methods
     * null-check it because it is null before the first onResume.
     */
    EffectSoundPlayer mBgm;

    /**
     * Null when the full version is owned; loadView and onFinishConfirmDialog drop it, so every
     * use is null-checked.
     */
    AdView mAdView;
    AdRequest mAdRequest;
    // a layout which put all layouts together for setting full screen mode
    RelativeLayout mRlMain;
    // sub layout 1
    RelativeLayout mRlSplash;
    // sub layout 2
    RelativeLayout mRlPurchase;
    Button mBtnStart;
    Button mBtnBuy;
    // sub layout 3
    RelativeLayout mRlCanvas;
    CanvasSurfaceView mSvCanvas;

    /**
     * Static, so the reference is not tied to one activity instance; cleanLayout stops and clears
     * it, and showSplashLayout replaces it with a new thread.
     */
    static ThreadSplashUi mThreadSplashUi = null;

    /**
     * Non-null while a dialog is on screen; startConfirmDialog refuses a second one and
     * onFinishConfirmDialog clears it.
     */
    ConfirmDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(appTag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // check crash log
        String crashlog = AppSetting.readString(getApplication(), "PREF_CRASH_LOG");
        // The stored crash text is cleared before sending, so if the upload fails it is not sent
        // again on a later launch.
        if(crashlog!=null && crashlog.length()>0) {
            AppSetting.writeString(getApplication(), "PREF_CRASH_LOG", null);
            HttpPoster poster = new HttpPoster(getApplication());
            poster.setListener(new HttpPoster.Listener() {
                @Override
                public void onComplete(String recv, boolean succeed) {
                    if(succeed) {
                        Log.v(appTag, "Sent previous crash log to aclwapi");
                        AppSetting.writeString(getApplication(), "PREF_CRASH_LOG", null);
                    }
                    else {
                        Log.w(appTag, "Warning: failed to send previous crash log to aclwapi");
                    }
                }
            });
            poster.sendCrashLog(getPackageName(), "1.03.05", crashlog, false);
        }

        // The bridge is created before any layout is shown, so onClick and onActivityResult can
        // rely on it.
        mIabBridge = new IabBridge(this);
        mIabBridge.setListener(this, INAPP_PUBLIC_KEY);

        onCreateSetFullScreen();
        loadView();

        // A recreated activity returns to the screen it was on; onResume shows the screen, not
        // onCreate.
        if(savedInstanceState!=null)
        {
            mCurrentLayout = savedInstanceState.getInt(SAVE_INSTANCE_STATE_LAYOUT_ID);
            Log.v(appTag, "onCreate - restore instance state, mCurrentLayout:" + mCurrentLayout);
        }
        else {
            mCurrentLayout = LAYOUT_SPLASH;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.v(appTag, "onSaveInstanceState");
        savedInstanceState.putInt(SAVE_INSTANCE_STATE_LAYOUT_ID, mCurrentLayout);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.v(appTag, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.v(appTag, "onResume");
        super.onResume();
        // A fresh player on each resume, since onPause destroyed the previous one.
        mBgm = new EffectSoundPlayer(this);
        if(mAdView!=null) {
            mAdView.resume();
        }
        // The canvas case passes reloadData true, so the game restores the state that onPause
        // saved.
        switch(mCurrentLayout)
        {
            case LAYOUT_SPLASH: {
                showSplashLayout();
                break;
            }
            case LAYOUT_PURCHASE: {
                showPurchaseLayout();
                break;
            }
            case LAYOUT_CANVAS: {
                showCanvasLayout(true);
                break;
            }
            default: {
                showSplashLayout();
                break;
            }
        }
    }

    @Override
    public void onPause() {
        Log.v(appTag, "onPause");
        super.onPause();
        mBgm.destroy();
        if(mAdView!=null) {
            mAdView.pause();
        }
        // Game state is saved before cleanLayout detaches the canvas view; only the canvas screen
        // has state to keep.
        if(mCurrentLayout == LAYOUT_CANVAS && mSvCanvas!=null) {
            mSvCanvas.saveData();
        }
        cleanLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(appTag, "onStop");
    }

    @Override
    public void onDestroy() {
        Log.v(appTag, "onDestroy");
        if(mAdView!=null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Start skips the purchase prompt and begins a new game, discarding any saved game data.
        if(view == mBtnStart) {
            showCanvasLayout(false);
        }
        else if(view == mBtnBuy) {
            Log.i(appTag, "onClick mBtnBuy");
            mIabBridge.buy(SKU_FULL_VERSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(appTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // super.onActivityResult runs only when the bridge is missing or does not claim the
        // result.
        if (mIabBridge == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Pass on the activity result to the helper for handling
        else if (!mIabBridge.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(appTag, "onActivityResult handled by IabBridge.");
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v(appTag, "onWindowFocusChanged");
        // On KitKat and later, the immersive flags are applied again each time the window regains
        // focus.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |       View.SYSTEM_UI_FLAG_FULLSCREEN
                    |       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void onCreateSetFullScreen() {
        // Portrait is requested before any layout is loaded.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide both the navigation bar and the status bar.
            // SYSTEM_UI_FLAG_FULLSCREEN is only available on Android 4.1 and higher, but as
            // a general rule, you should design your app to hide the status bar whenever you
            // hide the navigation bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            // If the system brings the bars back, the FULLSCREEN bit reads 0 and the listener
            // hides them again at once.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                |       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                |       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                |       View.SYSTEM_UI_FLAG_FULLSCREEN
                                |       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                |       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
    }

    void loadView() {
        mRlMain = (RelativeLayout)findViewById(R.id.rl_main);

        // With the full version the ad view is removed from the layout outright, so no ad request
        // is built.
        if(isFullVersion()) {
            // hide ads
            View v = mRlMain.findViewById(R.id.adView);
            if(v!=null) {
                mRlMain.removeView(v);
            }
            if(mAdView!=null) {
                mAdView.setVisibility(View.GONE);
                mAdView = null;
            }
            mAdRequest = null;
        }
        else {
            // load ads
            mAdView = (AdView) findViewById(R.id.adView);
            mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
        }

        mRlSplash = (RelativeLayout)findViewById(R.id.rl_splash_layout);
        mRlPurchase = (RelativeLayout)findViewById(R.id.rl_purchase_layout);
        mRlCanvas = (RelativeLayout)findViewById(R.id.rl_canvas_layout);
        mBtnStart = (Button)findViewById(R.id.btn_start);
        // Both buttons route to onClick, which tells them apart by reference.
        mBtnStart.setOnClickListener(this);
        mBtnBuy = (Button)findViewById(R.id.btn_buy);
        mBtnBuy.setOnClickListener(this);
    }

    /**
     * Read from preferences on every call, so a purchase recorded by onIabComplete takes effect
     * without restarting.
     */
    boolean isFullVersion() {
        return AppSetting.readBoolean(getApplication(), "PREFS_FULL_VERSION");
    }

    void cleanLayout() {
        // The surface view is only detached here; showCanvasLayout always builds a new one instead
        // of reusing it.
        if(mSvCanvas != null) {
            mRlCanvas.removeView(mSvCanvas);
        }
        mRlSplash.setVisibility(View.GONE);
        mRlPurchase.setVisibility(View.GONE);
        mRlCanvas.setVisibility(View.GONE);
        // Stops any splash animation still running, so leaving the splash screen early does not
        // later trigger its completion callback on that thread.
        if(mThreadSplashUi != null) {
            mThreadSplashUi.stopThread();
            mThreadSplashUi = null;
        }
    }

    void showSplashLayout() {
        mCurrentLayout = LAYOUT_SPLASH;
        if(mBgm!=null) {
            mBgm.playEffectSound(300, "splash_page_sound.mp3");
        }
        // View changes run on the main thread, so this method may be called from the splash
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cleanLayout();
                mRlSplash.setVisibility(View.VISIBLE);
                // The thread animates these three image views and reports back through
                // onThreadSplashUiSound and onThreadSplashUiComplete.
                mThreadSplashUi = new ThreadSplashUi(MainActivity.this,
                        (ImageView)findViewById(R.id.iv_splash_cat),
                        (ImageView)findViewById(R.id.iv_splash_text_logo),
                        (ImageView)findViewById(R.id.iv_splash_bpm));
                ((TextView)findViewById(R.id.tv_splash_version)).setText("1.03.05");
                mThreadSplashUi.setListener(MainActivity.this);
                mThreadSplashUi.start();
            }
        });
    }

    void showPurchaseLayout() {
        mCurrentLayout = LAYOUT_PURCHASE;
        if(mBgm!=null) {
            mBgm.playEffectSound(300, "bgm001.mp3", true);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cleanLayout();
                mRlPurchase.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * reloadData true restores the saved game; false starts a new one.
     */
    void showCanvasLayout(boolean reloadData) {
        mCurrentLayout = LAYOUT_CANVAS;
        if(mBgm!=null) {
            // Music stops while the game is shown.
            mBgm.destroy();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cleanLayout();
                mRlCanvas.setVisibility(View.VISIBLE);
                // isFullVersion is read inside the posted runnable, so a purchase recorded just
                // before the post is seen by the new view.
                mSvCanvas = new CanvasSurfaceView(MainActivity.this, isFullVersion(), reloadData);
                ViewGroup.LayoutParams param = mSvCanvas.getLayoutParams();
                // The view is forced to fill the canvas container whether or not it already has
                // layout params.
                if(param == null) {
                    param = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                else {
                    param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                mSvCanvas.setLayoutParams(param);
                mRlCanvas.addView(mSvCanvas);
            }
        });
    }

    //-----------------------------------------------------------------
    //  Callback
    //-----------------------------------------------------------------

    /**
     * ThreadSplashUi callback
     */
    @Override
    public void onThreadSplashUiSound() {
    }

    /**
     * ThreadSplashUi callback
     */
    @Override
    public void onThreadSplashUiComplete(ThreadSplashUi thread, int reason) {
        // This is Ok to call directly since from thread
        if(isFullVersion()) {
            showCanvasLayout(false);
        }
        else {
            // The count is read before it is incremented, so the prompt appears when the stored
            // value is a nonzero multiple of 5. Example: stored 5, written 6, 5 % 5 == 0 so the
            // purchase screen shows; stored 0 on the first play goes straight to the game.
            int counts = AppSetting.readInt(getApplication(), "PREFS_LAUNCH_COUNT");
            AppSetting.writeInt(getApplication(), "PREFS_LAUNCH_COUNT", counts+1);
            if(counts !=0 && counts % 5 == 0) {
                showPurchaseLayout();
            }
            else {
                showCanvasLayout(false);
            }
        }
    }

    /**
     * Shows a confirm dialog unless one is already displayed
     */
    private void startConfirmDialog(int dialogType, int titleResId, int descResId, String errorCode) {
        // Arguments travel in a Bundle under the keys ToolType, Title, Desc and ErrorCode.
        if(mConfirmDialog==null) {
            final FragmentManager fm = getFragmentManager();
            mConfirmDialog = new ConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("ToolType", dialogType);
            bundle.putString("Title", getResources().getString(titleResId));
            bundle.putString("Desc", getResources().getString(descResId));
            bundle.putString("ErrorCode", errorCode);
            mConfirmDialog.setArguments(bundle);
            mConfirmDialog.setListener(this);
            mConfirmDialog.show(fm, "startConfirmDialog");
        }
        else {
            Log.w(appTag, "warning, cannot display dialog since it exists " + mConfirmDialog);
        }
    }

    // callback from IABBridge
    @Override
    public void onIabComplete(int result) {
        Log.d(appTag, "onIabComplete result:" + result);
        // Results 10 and 999 both record the full version as owned; 11 only shows a notice; any
        // other code shows an error dialog that carries the code as text.
        if(result == 10) {
            startConfirmDialog(105, R.string.title_purchase_already_owned, R.string.desc_purchase_already_owned, "");
            AppSetting.writeBoolean(getApplication(), "PREFS_FULL_VERSION", true);
        }
        else if(result == 999) {
            startConfirmDialog(106, R.string.title_purchased, R.string.desc_purchased, "");
            AppSetting.writeBoolean(getApplication(), "PREFS_FULL_VERSION", true);
        }
        else if(result == 11) {
            startConfirmDialog(105, R.string.title_cancel_purchase, R.string.desc_cancel_purchase, "");
        }
        else {
            startConfirmDialog(101, R.string.title_purchase_error, R.string.desc_purchase_error, ""+result);
        }
    }

    /**
     * Confirm dialog callback
     */
    @Override
    public void onFinishConfirmDialog(int type, int result) {
        Log.v(appTag, "onFinishConfirmDialog " + type + " " + result);
        // Any dismissal, whatever its type or result, starts a new game on the canvas.
        showCanvasLayout(false);
        mConfirmDialog = null;

        // Ads are removed here too, because a purchase can complete while this activity stays
        // alive and loadView does not run again. Unlike loadView, this path also destroys the ad
        // view.
        if(isFullVersion()) {
            // hide ads
            View v = mRlMain.findViewById(R.id.adView);
            if (v != null) {
                mRlMain.removeView(v);
            }
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
                mAdView.destroy();
                mAdView = null;
            }
            mAdRequest = null;
        }
    }


}
