package tw.com.evsalin.balloonbopomo;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying the full version from the purchase page, through the billing stand-in. */
public class PurchaseTest extends AppTestBase {

    /** Buy on the purchase page; the store's answers come on the main thread. */
    AlertDialog buy() {
        activity.showPurchaseLayout();
        idle();
        activity.mBtnBuy.performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    void closeLeadsToTheGamePage(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.mRlCanvas.getVisibility());
        assertNull(activity.mConfirmDialog);
    }

    @Test
    public void buyUnpaidIsCancelledAndStaysFree() {
        AlertDialog dialog = buy();
        assertEquals(activity.getString(R.string.desc_cancel_purchase),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        closeLeadsToTheGamePage(dialog);
        assertFalse(activity.isFullVersion());
        assertNotNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void buyBoughtStoresTheFullVersionAndRemovesTheAds() {
        IabHelper.setNextPurchaseResponse(IabHelper.BILLING_RESPONSE_RESULT_OK);
        AlertDialog dialog = buy();
        assertEquals(activity.getString(R.string.desc_purchased),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(AppSetting.readBoolean(activity, "PREFS_FULL_VERSION"));
        closeLeadsToTheGamePage(dialog);
        assertNull(activity.findViewById(R.id.adView));
        assertNull(activity.mAdView);

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(next.findViewById(R.id.adView));
        next.cleanLayout();
    }

    @Test
    public void bridgeMapsEachStoreAnswerToOneResult() {
        ArrayList<Integer> results = new ArrayList<>();
        IabBridge bridge = new IabBridge(activity);
        bridge.setListener(results::add, "key");
        int[][] answers = { // store response, bridge result
                {0, IabBridge.BOUGHT}, {1, IabBridge.USER_CANCEL}, {2, IabBridge.SERVICE_UNAVAILABLE},
                {4, IabBridge.INVALID_SKU}, {6, IabBridge.SERVICE_UNAVAILABLE}, {7, IabBridge.ALREADY_OWNED},
                {8, IabBridge.NOT_OWNED}, {-1005, IabBridge.SERVICE_UNAVAILABLE}};
        for(int[] answer : answers) {
            results.clear();
            IabHelper.setNextPurchaseResponse(answer[0]);
            bridge.buy("full_version");
            bridge.buy("full_version"); // while the first runs
            idle();
            assertEquals("response " + answer[0], asList(IabBridge.PROCESS_OCCUPIED, answer[1]), results);
        }
        results.clear();
        bridge.mSku = "full_version";
        bridge.onIabPurchaseFinished(new IabResult(0, "bought"), new Purchase("another"));
        assertEquals(asList(IabBridge.SERVICE_UNAVAILABLE), results);

        activity.onIabComplete(IabBridge.SERVICE_UNAVAILABLE);
        idle();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith("Error code: 2"));
    }

    static ArrayList<Integer> asList(Integer... values) {
        return new ArrayList<>(java.util.Arrays.asList(values));
    }
}
