/*
 * Shows a dialog-styled store screen for one group of in-app items, lets the user pick one of
 * three packages and buys it through a BillingProcessor. onCreate keeps the StoreItem entries
 * whose "group" matches the intent extra, starts billing, and styles the screen from the first
 * match. onBillingInitialized later labels the radio buttons with listing descriptions and prices
 * and enables the buy button. A purchase reaches onProductPurchased, which maps the product id
 * back to a package value and sends it through RESTApis. The purchase is consumed and the screen
 * closed only when a StoreItemPurchased event with purchased set arrives over EventBus.
 */
package com.torvevo.android.dialogActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.constants.Constants;
import com.torvevo.android.events.StoreItemPurchased;
import com.torvevo.android.models.Profile;
import com.torvevo.android.models.StoreItem;
import com.torvevo.android.models.User;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreItemActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /**
     * Group name from the "selectedStoreItem" extra; it picks which items are shown and, in
     * onProductPurchased, which JSON key ("boost" or "superSalam") gives the package value and
     * which REST call is made.
     */
    String selectedStoreItem;
    StoreItem storeItem;
    /**
     * Package value of the purchased item, set by the loop in onProductPurchased; it stays
     * unchanged if no item's GIAP equals the purchased product id.
     */
    String packageStr;
    JSONObject selectedPackage;

    /**
     * Product ids (GIAP) of the filtered items, gathered in onBillingInitialized so their listing
     * details are fetched in one call.
     */
    ArrayList<String> subs = new ArrayList<String>();
    /**
     * Product id of the last package the buy button started, empty until then; purchase analytics
     * read its currency, and failure analytics read every listing field from it.
     */
    String itemGId = "";

    /**
     * Items whose "group" equals selectedStoreItem, in the order StoreItem returns them; indexes
     * 0, 1 and 2 back the purcahse_one, purcahse_five and purcahse_ten buttons.
     */
    ArrayList<JSONObject> filteredStoreItems = new ArrayList<>();

    /**
     * Rounded outline and colour list built in setupAllValues from the first item's itemColor;
     * both colour states use the same colour, so the tint looks the same checked and unchecked.
     */
    GradientDrawable drawable;
    ColorStateList colorStateList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dialog_store_item);
        try {
            Fonty.setFonts(this);
        } catch (Exception ex) {

        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((LinearLayout) findViewById(R.id.storeItemLL)).setLayerType(LinearLayout.LAYER_TYPE_HARDWARE, null);
        }else{
            ((LinearLayout) findViewById(R.id.storeItemLL)).setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
        }

        selectedStoreItem = getIntent().getStringExtra("selectedStoreItem");
        ((Button)findViewById(R.id.cancel_package)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An item without a "group" key throws JSONException, which is logged, and the loop goes
        // on with the next item.
        storeItem = new StoreItem(this);
        for (int i = 0; i < storeItem.getStoreItems().size(); i++) {
            JSONObject jsonObject;
            Log.e("storeItem", storeItem.getStoreItems().get(i).toString());
            jsonObject = storeItem.getStoreItems().get(i);
            try {
                if (jsonObject.getString("group").equals(selectedStoreItem)) {
                    Log.e("jsonObject", jsonObject.toString());
                    filteredStoreItems.add(jsonObject);
                }
            } catch (JSONException e) {
                try {
                    Log.e("Store item ex1", e.getLocalizedMessage());
                } catch (Exception ex) {

                }
                e.printStackTrace();
            }
        }
        // The activity is passed as its own billing handler, so readiness, purchases and errors
        // come back through the IBillingHandler methods below.
        bp = BillingProcessor.newBillingProcessor(this, new Constants().getLicenceKey(), this);

        bp.initialize();

        // With no matching item, the views keep their layout defaults and no radio listener is
        // set.
        if(filteredStoreItems.size()>0) {
            setupAllValues(filteredStoreItems.get(0));
        }
    }

    /**
     * Created in onCreate and released in onDestroy; every purchase, listing lookup and consume
     * goes through it.
     */
    BillingProcessor bp;

    /**
     * Styles the screen from one item's JSON: itemColor is a hex string without '#', since "#" is
     * prepended before parsing. The buy button starts disabled at half opacity until
     * onBillingInitialized enables it. The final check of purcahse_one fires the radio listener
     * once, which applies the colours and wires the buy button.
     */
    @SuppressLint("ResourceAsColor")
    private void setupAllValues(final JSONObject jsonObject){
        drawable = new GradientDrawable();

        // If itemColor is missing or not a valid colour, drawable stays transparent with no stroke
        // and colorStateList keeps its earlier value, null on the first call.
        try {
            colorStateList = new ColorStateList(new int[][] {
                    new int[] { -android.R.attr.state_checked },
                    new int[] { android.R.attr.state_checked }
            }, new int[] {
                    Color.parseColor("#"+jsonObject.getString("itemColor")),
                    Color.parseColor("#"+jsonObject.getString("itemColor"))});


            drawable.setColor(Color.TRANSPARENT);
            // setStroke with a ColorStateList needs API 21; below it the outline is drawn without
            // a stroke.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable.setStroke(5, colorStateList); // set stroke width and stroke color
            }

            // 25 dp becomes 25 × densityDpi / 160 px, for example 50 px on a 320 dpi screen.
            drawable.setCornerRadius(convertDpToPixel(25, this));
        } catch (Exception e) {
            try {
                Log.e("Store item ex2", e.getLocalizedMessage());
            } catch (Exception ex) {

            }
            e.printStackTrace();
        }


        try {
            // Image, name, buy state and radio listener share one try, so a missing key skips
            // everything after it, including the listener, while the final check below still runs.
            Picasso.get()
                    .load(jsonObject.getString("packageImage"))
                    .into(((CircleImageView) findViewById(R.id.package_image)));
            ((TextView) findViewById(R.id.package_name)).setText(StringUtils.capitalize(jsonObject.getString("group")));
            ((TextView) findViewById(R.id.package_name)).setTextColor(Color.parseColor("#" + jsonObject.getString("itemColor")));
            ((Button) findViewById(R.id.package_buy)).setEnabled(false);
            ((Button) findViewById(R.id.package_buy)).setAlpha(0.5f);

            ((RadioGroup) findViewById(R.id.purchaseRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Runs on every selection change: tints the newly checked button, gives it a
                // listener that reverts its colours when it loses the check, and sets a new buy
                // click handler, replacing the one from the previous selection.
                @Override
                public void onCheckedChanged(final RadioGroup group, @IdRes int checkedId) {
                    try {
                        final RadioButton checkedRadioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            checkedRadioButton.setButtonTintList(colorStateList);
                        }
                        checkedRadioButton.setTextColor(Color.parseColor("#" + jsonObject.getString("itemColor")));
                        // When this button is unchecked it falls back to the platform primary text
                        // colours; checking it again reapplies itemColor.
                        checkedRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            checkedRadioButton.setButtonTintList(colorStateList);
                                        }
                                        checkedRadioButton.setTextColor(Color.parseColor("#" + jsonObject.getString("itemColor")));
                                    } catch (JSONException e) {
                                        try {
                                            Log.e("Store item ex3", e.getLocalizedMessage());
                                        } catch (Exception ex) {

                                        }
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        checkedRadioButton.setButtonTintList(ContextCompat.getColorStateList(StoreItemActivity.this, android.R.color.primary_text_dark));
                                    }
                                    checkedRadioButton.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                                }
                            }
                        });

                        (findViewById(R.id.package_buy)).setBackground(drawable);
                        ((Button) findViewById(R.id.package_buy)).setTextColor(colorStateList);

                        (findViewById(R.id.package_buy)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The checked id is read at click time. The three buttons map to
                                // indexes 0, 1 and 2 of filteredStoreItems; with fewer matching
                                // items the lookup throws, is caught, and nothing is bought.
                                switch (group.getCheckedRadioButtonId()) {
                                    case R.id.purcahse_one:
                                        try {
                                            // purchase starts the billing flow first; itemGId is
                                            // recorded only if both getString calls succeed.
                                            bp.purchase(StoreItemActivity.this, filteredStoreItems.get(0).getString("GIAP"));
                                            itemGId = filteredStoreItems.get(0).getString("GIAP");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    case R.id.purcahse_five:
                                        try {
                                            bp.purchase(StoreItemActivity.this, filteredStoreItems.get(1).getString("GIAP"));
                                            itemGId = filteredStoreItems.get(1).getString("GIAP");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case R.id.purcahse_ten:
                                        try {
                                            bp.purchase(StoreItemActivity.this, filteredStoreItems.get(2).getString("GIAP"));
                                            itemGId = filteredStoreItems.get(2).getString("GIAP");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            try {
                Log.e("Store item ex4", e.getLocalizedMessage());
            } catch (Exception ex) {

            }
            e.printStackTrace();
        }

        ((RadioGroup) findViewById(R.id.purchaseRadioGroup)).check(R.id.purcahse_one);

    }

    /**
     * Called by the billing processor after a successful purchase. The product id picks the
     * package value, an analytics purchase event is logged, and the package value goes to the
     * server with the processor and product id. Consuming waits for onStoreItemPurchased.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        new ToastUtils(this).showToast("Store Item Purchased");

        Log.e("purchased", details.purchaseInfo.purchaseData.productId);

        // Only the groups "boost" and "super salam" are handled; any other group gets the toast
        // but no server call.
        if (selectedStoreItem.equals("boost")) {
            try {
                // The whole loop is in one try, so a missing key on any item ends the search
                // there; if several items match, the last one wins.
                for (int i = 0; i < filteredStoreItems.size(); i++) {

                    if (filteredStoreItems.get(i).getString("GIAP").equals(details.purchaseInfo.purchaseData.productId)) {
                        packageStr = filteredStoreItems.get(i).getString("boost");
                        Log.e("pkstr", packageStr);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                TelephonyManager manager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                manager.getSimCountryIso();
                // Currency comes from itemGId's listing while name, id and price come from
                // productId. Any failure here, such as a missing listing, skips the event but not
                // the server call below.
                Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putCurrency(Currency.getInstance(bp.getPurchaseListingDetails(itemGId).currency))
                        .putSuccess(true)
                        .putItemName(bp.getPurchaseListingDetails(productId).title)
                        .putItemType("Extras")
                        .putItemId(productId)
                        .putItemPrice(BigDecimal.valueOf(bp.getPurchaseListingDetails(productId).priceValue))
                        .putCustomAttribute("AppVersion", "2.77")
                        .putCustomAttribute("user", new User(this).getUser().getString("email"))
                        .putCustomAttribute("env", new Constants().getApiUrl()));


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            new RESTApis(this).purchaseBoost(new Profile(this).getProfileId(), packageStr, bp, details.purchaseInfo.purchaseData.productId);
        } else if (selectedStoreItem.equals("super salam")) {
            try {
                for (int i = 0; i < filteredStoreItems.size(); i++) {

                    if (filteredStoreItems.get(i).getString("GIAP").equals(details.purchaseInfo.purchaseData.productId)) {
                        packageStr = filteredStoreItems.get(i).getString("superSalam");
                        Log.e("pkstr", packageStr);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                TelephonyManager manager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                manager.getSimCountryIso();
                Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putCurrency(Currency.getInstance(bp.getPurchaseListingDetails(itemGId).currency))
                        .putSuccess(true)
                        .putItemName(bp.getPurchaseListingDetails(productId).title)
                        .putItemType("Extras")
                        .putItemId(productId)
                        .putItemPrice(BigDecimal.valueOf(bp.getPurchaseListingDetails(productId).priceValue))
                        .putCustomAttribute("AppVersion", "2.77")
                        .putCustomAttribute("user", new User(this).getUser().getString("email"))
                        .putCustomAttribute("env", new Constants().getApiUrl()));


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            new RESTApis(this).purchaseSuperSalam(new Profile(this).getProfileId(), packageStr, bp, details.purchaseInfo.purchaseData.productId);
        }
    }

    /**
     * Only logs each owned product id; nothing on screen changes.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        for (String sku : bp.listOwnedProducts())
            Log.e("History", "Owned Managed Product: " + sku);
    }

    /**
     * Every error shows the same toast. Only codes 111 and 112 also log a failed purchase event,
     * built entirely from the listing of itemGId.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Log.e("Billing", " Error");
        new ToastUtils(this).showToast("There was a problem with the purchase. Please try again.");

        if(errorCode == 111 || errorCode == 112){
            try{
                 Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putCurrency(Currency.getInstance(bp.getPurchaseListingDetails(itemGId).currency))
                        .putSuccess(false)
                        .putItemName(bp.getPurchaseListingDetails(itemGId).title)
                        .putItemType("Extras")
                        .putItemId(itemGId)
                        .putItemPrice(BigDecimal.valueOf(bp.getPurchaseListingDetails(itemGId).priceValue))
                        .putCustomAttribute("AppVersion", "2.77")
                        .putCustomAttribute("user", new User(this).getUser().getString("email"))
                        .putCustomAttribute("env", new Constants().getApiUrl()));
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * Runs once the billing processor is ready. A missing GIAP stops the loop, so later ids are
     * not requested.
     */
    @Override
    public void onBillingInitialized() {
        try {
            for (int i = 0; i < filteredStoreItems.size(); i++) {
                subs.add(filteredStoreItems.get(i).getString("GIAP"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<SkuDetails> skudetails = bp.getPurchaseListingDetails(subs);

        Log.e("skud", skudetails.toString());


        for (SkuDetails skuDetails : skudetails) {
            Log.e("prices", skuDetails.priceText);

        }


        // Enabling happens before labelling, so if index 1 or 2 is missing the button is still
        // usable and only the earlier labels are set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((Button) findViewById(R.id.package_buy)).setEnabled(true);
                    ((Button) findViewById(R.id.package_buy)).setAlpha(1f);
                    ((RadioButton) findViewById(R.id.purcahse_one)).setText(bp.getPurchaseListingDetails(filteredStoreItems.get(0).getString("GIAP")).description + " - " + bp.getPurchaseListingDetails(filteredStoreItems.get(0).getString("GIAP")).priceText);
                    ((RadioButton) findViewById(R.id.purcahse_five)).setText(bp.getPurchaseListingDetails(filteredStoreItems.get(1).getString("GIAP")).description + " - " + bp.getPurchaseListingDetails(filteredStoreItems.get(1).getString("GIAP")).priceText);
                    ((RadioButton) findViewById(R.id.purcahse_ten)).setText(bp.getPurchaseListingDetails(filteredStoreItems.get(2).getString("GIAP")).description + " - " + bp.getPurchaseListingDetails(filteredStoreItems.get(2).getString("GIAP")).priceText);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; 25 dp at 480 dpi gives 25 × 3 = 75 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled flow gives no data.
        Log.e("Fragment Activity", String.valueOf(data));
        // The billing processor gets the result first; only results it does not claim reach the
        // default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while started, so a StoreItemPurchased event posted while
        // stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before onCreate reached the processor's creation.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * Consumes the product named in the event so it can be bought again, then closes; an event
     * with purchased false leaves the purchase unconsumed and the dialog open.
     */
    @Subscribe
    public void onStoreItemPurchased(StoreItemPurchased storeItemPurchased) {
        Log.e("Here", "StoreItemPurchased");
        if (storeItemPurchased.purchased) {
            Log.e("pID", storeItemPurchased.productId);
            bp.consumePurchase(storeItemPurchased.productId);
            finish();
        }
    }

}
