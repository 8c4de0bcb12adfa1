/*
 * Screen that sells one of several in-app unlock products through the Checkout library. Choosing a
 * radio button sets the product id in coast and the picture shown. The buy text then starts a
 * purchase for that id, or opens the code dialog for the code option. On creation the inventory
 * loads existing purchases; if one is found, the app is marked pro and the screen closes. A
 * successful purchase stores the bought sku the same way. The checkout object is started in
 * onCreate and stopped in onDestroy, and it needs onActivityResult forwarded to it.
 */
package info.weldanix.notepad.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.utils.Bloknote;
import info.weldanix.notepad.view.dialogs.GiveDeluxeOnEmailDialog;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class BillingActivity extends CustomizationThemeActivity implements View.OnClickListener {


    RadioGroup radioGroup;
    TextView buyTextView;
    ImageView emotionIv;
    ImageView backIv;

    int imageResource;

    /**
     * Selected product id. It holds "empty" until an option is chosen and "-1" for the code
     * option.
     */
    String coast = "empty";
    private Inventory mInventory;

    /**
     * Created together with the activity, and usable only between start() in onCreate and stop()
     * in onDestroy.
     */
    private final ActivityCheckout mCheckout = Checkout.forActivity(this, App.get().getBilling());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        radioGroup = findViewById(R.id.billing_rg);
        buyTextView = findViewById(R.id.buy_tv);
        emotionIv = findViewById(R.id.emotion_iv);
        backIv = findViewById(R.id.back_iv);
        backIv.setOnClickListener(view -> finish());
        buyTextView.setOnClickListener(this);




        // Each option maps to a product id and a matching image. For example, the three-dollar
        // button selects "unlock_3" and R.drawable.buy_3.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.one_dollar_rg:
                    coast = "unlock_1_5";
                    imageResource = R.drawable.buy_1_5;
                    break;
                case R.id.three_dollar_rg:
                    coast = "unlock_3";
                    imageResource = R.drawable.buy_3;
                    break;
                case R.id.five_dollar_rg:
                    coast = "unlock_5";
                    imageResource = R.drawable.buy_5;
                    break;
                case R.id.ten_dollar_rg:
                    coast = "unlock_10";
                    imageResource = R.drawable.buy_10;
                    break;
                case R.id.fifteen_dollar_rg:
                    coast = "unlock_15";
                    imageResource = R.drawable.buy_15;
                    break;
                case R.id.thirty_dollar_rg:
                    coast = "unlock_30";
                    imageResource = R.drawable.buy_30;
                    break;
                case R.id.fifty_dollar_rg:
                    coast = "unlock_50";
                    imageResource = R.drawable.buy_50;
                    break;
                case R.id.hundred_dollar_rg:
                    coast = "unlock_100";
                    imageResource = R.drawable.buy_100;
                    break;
                case R.id.activate_with_code:
                    coast = "-1";
                    imageResource = R.drawable.unlock_with_code;
                    GiveDeluxeOnEmailDialog.getInstance().show(getSupportFragmentManager(), "give deluxe dialog");
                    break;
            }
            // The buy text stays hidden until some option is chosen.
            buyTextView.setVisibility(View.VISIBLE);
            emotionIv.setImageDrawable(ContextCompat.getDrawable(this, imageResource));
        });

        mCheckout.start();

        // The purchase flow must exist before onClick passes getPurchaseFlow to the purchase
        // request.
        mCheckout.createPurchaseFlow(new PurchaseListener());
        mInventory = mCheckout.makeInventory();
        // First runs the base handling of owned purchases. It then logs the sku for the currently
        // selected id wherever a product lists it.
        InventoryCallback callback = new InventoryCallback() {
            @Override
            public void onLoaded(Inventory.Products products) {
                super.onLoaded(products);
                for (Inventory.Product product : products) {
                    Sku sku = product.getSku(coast);
                    if (sku != null) {
                        Bloknote.simpleLog(sku.toString());
                    }
                }
            }
        };

        // coast is read when this request is built during onCreate, before any option is chosen.
        // Purchases are loaded either way.
        mInventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus("inapp", coast), callback);
    }

    @Override
    protected void onDestroy() {
        mCheckout.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checkout needs this result to complete a purchase flow launched from this activity.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The code option opens the code dialog instead of a purchase; every other value goes to
        // the purchase request.
        if (coast != "-1") {
            // whenReady holds the request until the billing service is connected.
            mCheckout.whenReady(new Checkout.EmptyListener() {
                @Override
                public void onReady(BillingRequests requests) {
                    Bloknote.simpleLog(requests.toString());
                    requests.purchase("inapp", coast, null, mCheckout.getPurchaseFlow());
                }
            });
        } else {
            GiveDeluxeOnEmailDialog.getInstance().show(getSupportFragmentManager(), "give deluxe dialog");
        }
    }

    /**
     * On success, the purchased sku is stored as the pro marker; errors are only logged.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            BlocknotePreferencesManager.setPro(purchase.sku);
        }

        @Override
        public void onError(int response, Exception e) {
            Bloknote.simpleLog("BillingActivity onError");
            Bloknote.simpleLog(e.getMessage());
        }
    }

    /**
     * Acts only when no pro value is stored yet. Each owned purchase found sets pro to its sku and
     * calls finish. With several purchases, the sku of the last one stays stored.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products products) {
            Bloknote.simpleLog("BillingActivity onLoaded");
            if (BlocknotePreferencesManager.getPro() == null && products != null) {
                Bloknote.simpleLog(products.toString());
                for (Inventory.Product product : products) {
                    for (Purchase purchase : product.getPurchases()) {
                        BlocknotePreferencesManager.setPro(purchase.sku);
                        finish();
                    }
                }
            }
        }
    }

}
