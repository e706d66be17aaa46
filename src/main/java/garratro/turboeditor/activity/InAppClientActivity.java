package garratro.turboeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.ToastUtils;

/**
 * Base activity that tracks whether any listed product is owned and stores the result as the Pro
 * flag in preferences.
 */
public abstract class InAppClientActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Owning any one of these IDs unlocks Pro. purchasePro() only sells the first one.
     */
    private static final String[] producIds = new String[] {
            "turboclient.unlock",

            "premium.xl",
            "premium.l",
    };

    private BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bp = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY", this);
        // Refreshes the owned-purchase cache so that isPurchased() in onBillingInitialized sees
        // current ownership.
        bp.loadOwnedPurchasesFromGoogle();
    }

    @Override
    public void onBillingInitialized() {
        /*
         * Called when BillingProcessor was initialized and it's ready to purchase
         */

        boolean isPro = false;
        for (String productId : producIds) {
            if (bp.isPurchased(productId)) {
                isPro = true;
                break;
            }
        }

        // Writes false as well, so if none of the listed products is owned, a previously stored
        // Pro flag is cleared.
        setIsPro(isPro);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        /*
         * Called when requested PRODUCT ID was successfully purchased
         */

        setIsPro(true);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        /*
         * Called when some error occurred, including the user canceling the buy dialog
         */

        ToastUtils.showShort(this, "billing error: " + Integer.toString(errorCode));
    }

    @Override
    public void onPurchaseHistoryRestored() {
        /*
         * Called when purchases history was restored and the list of all owned PRODUCT ID's
         * was loaded from Google Play
         */
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results are consumed here, so subclasses only receive requests that the
        // BillingProcessor does not handle.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // bp is null only if onCreate failed before assigning it.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    public void showAd() {
    }

    protected void purchasePro() {
        bp.purchase(this, "turboclient.unlock");
    }

    private void setIsPro(boolean value) {
        PreferenceHelper.setIsPro(this, value);
    }

    private void requestNewInterstitial() {
    }
}
