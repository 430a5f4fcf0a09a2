/*
 * Runs one Google Play in-app purchase at a time through IabHelper and reports a single int result
 * to the registered IabBridgeListener. The caller first passes the listener and key to setListener
 * and then calls buy. buy sets up a fresh helper, and onIabSetupFinished then launches the
 * purchase flow on the Activity that mContext must be. The hosting Activity has to forward its
 * activity results to handleActivityResult so that onIabPurchaseFinished runs. A setup failure and
 * every purchase outcome end in release.
 */
package tw.com.evsalin.balloonbopomo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

public class IabBridge implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	private static final String appTag = "IabBridge";
	IabHelper mIabHelper;
	/**
	 * Static, so the busy state is shared by every IabBridge instance. It is false from the start
	 * of buy until release and starts true so the first buy can proceed.
	 */
	static boolean mIsAvaiable = true;
	Context mContext;
	IabBridgeListener mListener;
	String mBase64EncodedPublicKey; 
	/**
	 * A successful purchase counts as BOUGHT only if its SKU equals this value; a different SKU is
	 * reported as SERVICE_UNAVAILABLE.
	 */
	String mSku;
	
	/* return value */
	public final static int INITIALIZED_FAILED = 1;
	public final static int SERVICE_UNAVAILABLE = 2; 
	public final static int INVALID_SKU = 3;
	public final static int ALREADY_OWNED = 10;
	public final static int USER_CANCEL = 11;
	public final static int NOT_OWNED = 12;
	public final static int BOUGHT = 999;
	
	/**
	 * Sent straight from buy, not through release, so no helper is disposed and the running
	 * purchase is left alone.
	 */
	public final static int PROCESS_OCCUPIED = 100;
	
	public interface IabBridgeListener {
		public void onIabComplete(int result);
	}
	
	public static boolean isAvailable() {
		return mIsAvaiable;
	}
	
	/**
	 * Returns false before buy and after release, since the helper is null then, so the caller
	 * must handle the result itself.
	 */
	protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mIabHelper == null) {
			return false;
		}
		return mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public boolean setListener(IabBridgeListener listener, String base64EncodedPublicKey) {
		
		boolean result = true;
		
		// Refused only while busy with a listener already set. Otherwise the key and listener are
		// both replaced, even mid-purchase if no listener was set yet.
		if (mIsAvaiable == false && mListener != null) {
			result = false;
			Log.e(appTag, "failed to setListener, process occupied.");			
		}
		else {
			mBase64EncodedPublicKey = base64EncodedPublicKey;
			mListener = listener;
		}
			
		return result;
	}
		
	public IabBridge(Context context) {
		mContext = context;
	}
	
	public void buy(String sku) {
		// Being busy blocks only when a listener is registered. Otherwise the current helper is
		// disposed and a new one replaces it.
		if (mIsAvaiable == false && mListener != null) {
			mListener.onIabComplete(PROCESS_OCCUPIED);
			return;
		}
		
		mIsAvaiable = false;
		mSku = sku;
		
		if (mIabHelper != null) {
			mIabHelper.dispose();
		}
		mIabHelper = new IabHelper(mContext, mBase64EncodedPublicKey);
		mIabHelper.startSetup(this);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
        Log.d(appTag, "onIabSetupFinished: " + result);

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.d(appTag, "Problem setting up In-app Billing: " + result);
            release(INITIALIZED_FAILED);
        } else
        {
            // The cast requires mContext to be an Activity. The request code given here is the one
            // the helper later checks in handleActivityResult.
            mIabHelper.launchPurchaseFlow((Activity)mContext, mSku, 10001, this, "vdsDXafsa++vKRqq99dkk@J1O");
        }	
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d(appTag, "onIabPurchaseFinished: " + result);
        if (result.isFailure()) {
            // Handle error
        	Log.d(appTag, "Error purchasing: " + result);
        	
            /* map the billing response code to the bridge result */
            switch(result.getResponse())
            {
                // For example, response 7 gives ALREADY_OWNED, and any code without a case here
                // gives SERVICE_UNAVAILABLE, like 2, 3, 5 and 6.
                case 1:
                	release(USER_CANCEL);
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                	release(SERVICE_UNAVAILABLE);
                    break;
                case 4:
                	release(INVALID_SKU);
                    break;
                case 7:
                	release(ALREADY_OWNED);
                    break;
                case 8:
                	release(NOT_OWNED);
                    break;
                default:
                	release(SERVICE_UNAVAILABLE);
                	break;
            }
            // Stops here so that release runs once and the purchase object is not read after a
            // failure.
            return;
        }
        
        if (purchase.getSku().equals(mSku)) {
            Log.v(appTag, "onIabPurchaseFinished " + mSku + " done");
            release(BOUGHT);
        }
        else {
            Log.e(appTag, "Error purchasing with different SKU " + purchase.getSku());
            release(SERVICE_UNAVAILABLE);
        }		
	}

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Log.v(appTag, "comsumed sku: " + purchase.getSku());
            }
            else {
                Log.v(appTag, "comsumed sku failed: " + result);
            }
        }
    };

    /**
     * Works in two async steps on the current helper: query the inventory, then consume the
     * purchase found for sku. A failed query is only logged, and mIabHelper must still be non-null
     * when the query finishes.
     */
    private void consumePurchase(final String sku) {
        mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isFailure()) {
                    // Handle failure
                    Log.v(appTag, "queryInventoryAsync failed: " + result);

                } else {
                    Log.v(appTag, "queryInventoryAsync succeed consuming sku: " + sku);
                    mIabHelper.consumeAsync(inv.getPurchase(sku), mConsumeFinishedListener);
                }
            }
        });
    }

	/**
	 * Order matters here. The listener runs while mIsAvaiable is still false, so a buy called from
	 * onIabComplete with a listener set gets PROCESS_OCCUPIED.
	 */
	private void release(int result) {
		if (mListener != null) {
			mListener.onIabComplete(result);
		}
		
		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}
		
		mIsAvaiable = true;
	}

}
