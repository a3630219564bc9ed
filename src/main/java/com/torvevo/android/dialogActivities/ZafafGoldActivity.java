/*
 * Shows a purchase dialog for a single package, which arrives as a JSON string in the
 * "selectedPackage" extra. It keeps only the feature-set entries whose "package" equals the
 * package's "_id" and shows them in an auto-scrolling pager. The radio buttons and the buy button
 * are tinted with the package's hex color. The buy button stays disabled until the billing
 * callback fills in prices for the SKUs stored under "GIAP30" and "GIAP90". Pressing buy purchases
 * the checked option and records packageGId and packageStr, which the purchase and error callbacks
 * read later. A PackagePurchased event with purchased set consumes the product and restarts the
 * app at HomeActivity.
 */
package com.torvevo.android.dialogActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.constants.Constants;
import com.torvevo.android.events.PackagePurchased;
import com.torvevo.android.fragments.FeatureSetFragment;
import com.torvevo.android.models.FeatureSet;
import com.torvevo.android.models.Profile;
import com.torvevo.android.models.User;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.ProgressUtils;
import com.torvevo.android.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import net.alexandroid.utils.indicators.IndicatorsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ZafafGoldActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    BillingProcessor bp;
    FeatureSet fs;
    /**
     * Parsed once in onCreate, then read by the click handlers, the billing callbacks and the
     * pager listener for the package id, its SKU ids and its color.
     */
    JSONObject selectedPackage;
    /**
     * Filled in onBillingInitialized with the two SKU ids so their listing details can be fetched
     * in one call.
     */
    ArrayList<String> subs = new ArrayList<>();
    AutoScrollViewPager vp;
    /**
     * Both are set only when the buy button starts a purchase. packageStr holds the day count
     * ("30" or "90") sent to the server, and packageGId holds the SKU used when logging a failed
     * purchase.
     */
    String packageStr = "";
    String packageGId = "";
    /**
     * Created in onCreate only after the package JSON parses, then used as the buy button's
     * rounded outlined background.
     */
    GradientDrawable drawable;
    ColorStateList colorStateList;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dialog_zafaf_gold);
        try {
            // A failure to apply custom fonts is ignored, so the dialog still opens with default
            // fonts.
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //noinspection ResourceType
            ((LinearLayout) findViewById(R.id.zafafGoldLL)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            //noinspection ResourceType
            ((LinearLayout) findViewById(R.id.zafafGoldLL)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        fs = new FeatureSet(this);
        vp = (AutoScrollViewPager) findViewById(R.id.packagesViewPagers);
        findViewById(R.id.cancel_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registers this activity as the billing handler; onBillingInitialized runs once the
        // processor is ready.
        bp = BillingProcessor.newBillingProcessor(this, new Constants().getLicenceKey(), this);
        bp.initialize();
        try {
            // If this or a later JSON lookup in the block throws a JSONException, the pager is not
            // set up and the drawable is not created.
            selectedPackage = new JSONObject(getIntent().getStringExtra("selectedPackage"));
            Log.e("Selecected pkg", selectedPackage.toString());
            Log.e("Feature set", fs.getFeatureSet().toString());
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            // Example: with features whose "package" values are "a", "b" and "a" and a package
            // "_id" of "a", the pager gets two pages. Entries without a "package" key are skipped
            // by the inner catch.
            for (int i = 0; i < fs.getFeatureSet().size(); i++) {
                try {
                    if (fs.getFeatureSet().get(i).getString("package").equals(selectedPackage.getString("_id")))
                        arrayList.add(fs.getFeatureSet().get(i));
                } catch (Exception e) {

                }
            }
            Log.e("Temp features", String.valueOf(arrayList.size()));
            setupViewPager(arrayList);
            drawable = new GradientDrawable();
            Log.e("packages ret", selectedPackage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The unchecked and checked states map to the same package color, so the tint stays
            // the same whichever state a radio button is in.
            colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            Color.parseColor("#" + selectedPackage.getString("packageColor")),
                            Color.parseColor("#" + selectedPackage.getString("packageColor"))
                    }
            );
            drawable.setColor(getResources().getColor(R.color.transparent));
            // A stroke taking a ColorStateList needs API 21, so older devices get a transparent
            // rounded shape with no outline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                drawable.setStroke(5, colorStateList);
            // The 25 is converted to pixels for the current screen, for example 25 * (480 / 160) =
            // 75 px at 480 dpi.
            drawable.setCornerRadius(convertDpToPixel(25, this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(selectedPackage.getString("packageImage")).into(((CircleImageView) findViewById(R.id.package_image)));
            ((TextView) findViewById(R.id.package_name)).setText(selectedPackage.getString("packageName"));
            ((TextView) findViewById(R.id.package_name)).setTextColor(Color.parseColor("#" + selectedPackage.getString("packageColor")));
            // The button stays disabled and half transparent until onBillingInitialized has loaded
            // prices.
            findViewById(R.id.package_buy).setEnabled(false);
            findViewById(R.id.package_buy).setAlpha(0.5f);
            ((RadioGroup) findViewById(R.id.purchaseRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NewApi")
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                    try {
                        // Runs on every selection change. It tints the newly checked button and
                        // attaches a listener that restores the default colors when that button is
                        // later unchecked. It also replaces the buy button's background, text
                        // color and click listener each time.
                        RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                        radioButton.setButtonTintList(colorStateList);
                        radioButton.setTextColor(Color.parseColor("#" + selectedPackage.getString("packageColor")));
                        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Sets the package color when the button becomes checked and the
                                // platform default colors when it is unchecked.
                                if (b) {
                                    try {
                                        compoundButton.setButtonTintList(colorStateList);
                                        compoundButton.setTextColor(Color.parseColor("#" + selectedPackage.getString("packageColor")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    compoundButton.setButtonTintList(ContextCompat.getColorStateList(ZafafGoldActivity.this, android.R.color.primary_text_dark));
                                    compoundButton.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                                }
                            }
                        });
                        findViewById(R.id.package_buy).setBackground(drawable);

                        ((Button) findViewById(R.id.package_buy)).setTextColor(colorStateList);

                        findViewById(R.id.package_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the one-month and three-month ids start a purchase; any
                                // other checked id does nothing.
                                switch (radioGroup.getCheckedRadioButtonId()) {
                                    case R.id.package_one_month:
                                        try {
                                            // The SKU lookup runs before purchase is called, so a
                                            // missing key leaves both the purchase and the
                                            // recorded fields untouched.
                                            bp.purchase(ZafafGoldActivity.this, selectedPackage.getString("GIAP30"));
                                            packageGId = selectedPackage.getString("GIAP30");
                                            packageStr = "30";
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case R.id.package_three_month:
                                        try {
                                            bp.purchase(ZafafGoldActivity.this, selectedPackage.getString("GIAP90"));
                                            packageGId = selectedPackage.getString("GIAP90");
                                            packageStr = "90";
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((RadioGroup) (findViewById(R.id.purchaseRadioGroup))).check(R.id.package_one_month);
    }

    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        // The analytics event takes its currency, title and price from the listing details of the
        // purchased SKU s. Any failure here is swallowed, so the server call below still runs.
        new ToastUtils(this).showToast("Product Purchased");
        try {
            Answers.getInstance().
                    logPurchase(new PurchaseEvent()
                            .putCurrency(Currency.getInstance(bp.getPurchaseListingDetails(s).currency))
                            .putSuccess(true)
                            .putItemName(bp.getPurchaseListingDetails(s).title)
                            .putItemType("Package")
                            .putItemId(s)
                            .putItemPrice(BigDecimal.valueOf(bp.getPurchaseListingDetails(s).priceValue.doubleValue()))
                            .putCustomAttribute("AppVersion", "2.77")
                            .putCustomAttribute("user", new User(this).getUser().getString("email"))
                            .putCustomAttribute("env", new Constants().getApiUrl())
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the profile id, the package "_id", the day count chosen at purchase time and the
        // product id from the transaction's purchase data.
        try {

            (new RESTApis(this)).purchasePackage(new Profile(this).getProfileId(), selectedPackage.getString("_id"), packageStr, transactionDetails.purchaseInfo.purchaseData.productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Only logs each owned SKU; nothing on screen changes.
        for (String sku : bp.listOwnedProducts())
            Log.e("History", "Owned Managed Product: " + sku);
    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {
        Log.e("Billing", " Error");
        // Only error codes 111 and 112 log a failed purchase event, using the SKU recorded by the
        // last buy press. Any other code produces only the log line above.
        if (i == 111 || i == 112) {
            try {
                String countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                        .getSimCountryIso();
                Answers.getInstance().
                        logPurchase(new PurchaseEvent()
                                .putCurrency(Currency.getInstance(countryCode))
                                .putSuccess(false)
                                .putItemName(bp.getPurchaseListingDetails(packageGId).title)
                                .putItemType("Package")
                                .putItemId(packageGId)
                                .putItemPrice(BigDecimal.valueOf(bp.getPurchaseListingDetails(packageGId).priceValue.doubleValue()))
                                .putCustomAttribute("AppVersion", "2.77")
                                .putCustomAttribute("user", new User(this).getUser().getString("email"))
                                .putCustomAttribute("env", new Constants().getApiUrl())
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        try {
            // Fetching the listing details needs both SKU ids. If either key is missing, the list
            // holds only the ids added before the exception.
            subs.add(selectedPackage.getString("GIAP30"));
            subs.add(selectedPackage.getString("GIAP90"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<SkuDetails> skus = bp.getPurchaseListingDetails(subs);
        Log.e("skud", skus.toString());
        for (SkuDetails sku : skus) {
            Log.e("prices", sku.priceText);
        }
        // The billing callback may not run on the main thread, so the view updates are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    findViewById(R.id.package_buy).setEnabled(true);
                    findViewById(R.id.package_buy).setAlpha(1);

                    ((RadioButton) findViewById(R.id.package_one_month)).setText("1 Month - " + bp.getPurchaseListingDetails(selectedPackage.getString("GIAP30")).priceText);
                    ((RadioButton) findViewById(R.id.package_three_month)).setText("3 Months - " + bp.getPurchaseListingDetails(selectedPackage.getString("GIAP90")).priceText);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Fragment Activity", String.valueOf(data));
        // The billing processor gets first chance at the result; only results it does not handle
        // reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The processor is released before the activity is torn down.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    public static float convertPixelsToDp(float px, Context context) {
        // Inverse of convertDpToPixel: pixels divided by densityDpi / 160, so 75 px at 480 dpi
        // gives 25 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales dp by densityDpi / 160, for example 10 dp at 320 dpi becomes 20 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private void setupViewPager(final ArrayList<JSONObject> arrayList) {
        Log.e("Curr FS", arrayList.toString());
        // The adapter builds each page from the filtered list. Missing keys become empty strings
        // through optString, and the page count equals the list size, so an empty list gives an
        // empty pager.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                JSONObject jsonObject = arrayList.get(position);
                Log.e("jsonfeature", jsonObject.toString());
                return new FeatureSetFragment(jsonObject.optString("image"), jsonObject.optString("title"), jsonObject.optString("description"), jsonObject.optString("color"));
            }

            @Override
            public int getCount() {
                return arrayList.size();
            }
        });
        // Pages advance every 2000 ms and wrap from the last page back to the first.
        vp.setInterval(2000);
        vp.setBorderAnimation(true);
        vp.setSlideBorderMode(1);
        vp.startAutoScroll(2000);
        vp.setCycle(true);

        ((IndicatorsView) findViewById(R.id.indicatorsView)).setViewPager(vp);
        ((IndicatorsView) findViewById(R.id.indicatorsView)).setSmoothTransition(true);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Each scroll callback builds a new 50 by 50 oval in the package color and
                // installs it as the selected indicator.
                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                shapeDrawable.setIntrinsicWidth(50);
                shapeDrawable.setIntrinsicHeight(50);
                shapeDrawable.getPaint().setColor(Color.parseColor("#" + selectedPackage.optString("packageColor")));
                ((IndicatorsView) findViewById(R.id.indicatorsView)).setSelectedDrawable(shapeDrawable);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop, so a PackagePurchased event posted
        // while the dialog is stopped is not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPackagePurchased(PackagePurchased packagePurchased) {
        Log.e("Here", "PackagePurchase");

        // Only a successful purchase acts. It consumes the product so the same SKU can be bought
        // again, stops the progress indicator and opens HomeActivity. The new-task and clear-task
        // flags make HomeActivity the only activity in the task.
        if (packagePurchased.purchased) {
            Log.e("pID", packagePurchased.productId);
            bp.consumePurchase(packagePurchased.productId);
            Intent i = new Intent(this, HomeActivity.class);
            new ProgressUtils(this).stopIndeterminate();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            HomeActivity.setSent(false);
        }
    }
}
