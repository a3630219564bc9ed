/*
 * Shows a portrait dialog, anchored at the top, that lists the boost and super salam store items
 * together with the subscription packages in one list sorted by "sort". onCreate builds the merged
 * list once, and an anonymous BaseAdapter turns each entry into a card. Rows with a "group" key
 * are store items whose button opens StoreItemActivity. Other rows are packages whose button opens
 * ZafafGoldActivity. The row whose "_id" equals the profile "type" also gets a coloured marker and
 * an expiry date. The adapter is redrawn after checkProfile succeeds and on each onResume, so
 * cards reflect whatever Profile returns at that moment.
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
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.pavlospt.CircleView;
import com.github.ppamorim.dragger.DraggerActivity;
import com.github.ppamorim.dragger.DraggerPosition;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.interfaces.ProfileValidation;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.models.StoreItem;
import com.torvevo.android.networking.RESTApis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeActivity extends DraggerActivity {

    ListView listView;
    BaseAdapter baseAdapter;
    /**
     * allPackages holds only the packages; merged is the combined list that the adapter reads by
     * position, and the click handlers index into it too.
     */
    ArrayList<JSONObject> allPackages, merged;
    Packages packages;
    /**
     * If the store has several items in a group, the later one overwrites the earlier. A group
     * with no item leaves its field null.
     */
    JSONObject boost, sSalam;
    StoreItem storeItem;
    /**
     * Read by getView for remaining counts and the current-package marker, and by the package
     * click handler for its account-type check.
     */
    Profile profile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dialog_upgrade);
        // The dialog is pinned to the top with sliding off, so it closes through the close icon or
        // back press, both of which call closeActivity.
        setDraggerPosition(DraggerPosition.TOP);
        setSlideEnabled(false);

        // If fonts fail to apply, the error is swallowed and the layout keeps its default
        // typefaces.
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }

        packages = new Packages(UpgradeActivity.this);
        allPackages = packages.getPackages();

        merged = new ArrayList<>();
        storeItem = new StoreItem(UpgradeActivity.this);

        // getStoreItems is called again on each pass and each check. An item without a "group" key
        // throws JSONException, is logged and skipped.
        for (int i = 0; i < storeItem.getStoreItems().size(); i++) {
            try {
                if (storeItem.getStoreItems().get(i).getString("group").equals("boost")) {
                    boost = storeItem.getStoreItems().get(i);
                } else if (storeItem.getStoreItems().get(i).getString("group").equals("super salam"))
                    sSalam = storeItem.getStoreItems().get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Before sorting, boost and super salam go ahead of the packages, each only when the store
        // has one. This order only matters for rows whose "sort" values tie.
        if (boost != null)
            merged.add(boost);
        if (sSalam != null)
            merged.add(sSalam);
        // Before sorting, merged holds boost, super salam, then the packages in the order Packages
        // returned them.
        merged.addAll(allPackages);
        try {
            // Sorts ascending by integer "sort": entries with sort 3, 1, 2 come out 1, 2, 3. An
            // entry without a numeric "sort" compares equal to anything, and any exception from
            // the sort is swallowed so the list is still shown.
            Collections.sort(merged, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        int valA = a.getInt("sort");
                        int valB = b.getInt("sort");
                        return Integer.compare(valA, valB);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {

        }

        Log.e("MERGED", merged.toString());

        profile = new Profile(UpgradeActivity.this);
        try {
            Log.e("curr pkg", profile.getAccountType());
            Log.e("pkgs", packages.getPackages().toString());
        } catch (Throwable e) {
        }

        ((ImageView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        listView = (ListView) findViewById(R.id.upgradeCards);
        // Rows are built straight from merged with no view holder. Each card reads the current
        // Profile every time it is drawn.
        baseAdapter = new BaseAdapter() {
            @Override
            @SuppressLint("ResourceAsColor")
            public View getView(final int position, View convertView, final ViewGroup parent) {

                GradientDrawable gd = new GradientDrawable();

                final JSONObject thisPackage = (JSONObject) getItem(position);
                Log.e("FINAL", thisPackage.toString());

                // A new view is inflated for every call and convertView is ignored, so no
                // visibility or colour set for one row can carry over to another.
                View view = LayoutInflater.from(UpgradeActivity.this).inflate(R.layout.item_upgrade_card, parent, false);
                try {
                    Fonty.setFonts((ViewGroup) view);
                } catch (Exception e) {
                }

                // Cards use a hardware layer on Marshmallow and later, and a software layer below
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                try {
                    // The presence of "group" is the only test that separates store items from
                    // packages.
                    if (thisPackage.has("group")) {
                        Picasso.get().load(thisPackage.getString("packageImage")).into((ImageView) view.findViewById(R.id.upgrade_card_image));
                        ((TextView) view.findViewById(R.id.upgrade_card_title)).setText(StringUtils.capitalize(thisPackage.getString("group")));

                        ((TextView) view.findViewById(R.id.upgrade_card_title)).setTextColor(Color.parseColor("#" + thisPackage.getString("itemColor")));
                        // The boost case is chosen by a case-sensitive "Boost" in itemName; any
                        // other grouped item is treated as super salam. With boost 2 and
                        // boostPurchased 3 the card reads "Remaining: 5", and missing keys count
                        // as 0.
                        if (thisPackage.getString("itemName").contains("Boost")) {
                            ((TextView) view.findViewById(R.id.upgrade_card_features)).setText(thisPackage.getString("description"));

                            ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setTextColor(getResources().getColor(R.color.app_red));
                            ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setText("Remaining: " + (profile.getProfile().optInt("boost", 0) + profile.getProfile().optInt("boostPurchased", 0)));
                        } else {
                            ((TextView) view.findViewById(R.id.upgrade_card_features)).setText("\n" + thisPackage.getString("description"));

                            ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setTextColor(getResources().getColor(R.color.app_red));
                            ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setText("Remaining: " + (profile.getProfile().optInt("supersalamCount", 0) + profile.getProfile().optInt("purchasedSuperSalam", 0)));
                        }

                        ((TextView) view.findViewById(R.id.upgrade_card_features)).setTextColor(Color.parseColor("#" + thisPackage.getString("itemColor")));
                        ((Button) view.findViewById(R.id.package_buy)).setText("BUY NOW");

                        try {
                            // Both states map to the same item colour, so the button text and
                            // border stay one colour whether checked or not.
                            ColorStateList csl = new ColorStateList(
                                    new int[][]{
                                            new int[]{-android.R.attr.state_checked},
                                            new int[]{android.R.attr.state_checked}
                                    },
                                    new int[]{
                                            Color.parseColor("#" + thisPackage.getString("itemColor")),
                                            Color.parseColor("#" + thisPackage.getString("itemColor"))
                                    }
                            );
                            gd.setColor(Color.TRANSPARENT);
                            // setStroke with a ColorStateList exists only from Lollipop on. On
                            // older versions the button gets no border.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                gd.setStroke(5, csl);
                            }

                            // The 25 dp corner radius goes through convertDpToPixel, so the
                            // rounding looks the same across screen densities.
                            gd.setCornerRadius(convertDpToPixel(25, UpgradeActivity.this));

                            ((Button) view.findViewById(R.id.package_buy)).setBackground(gd);
                            ((Button) view.findViewById(R.id.package_buy)).setTextColor(csl);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ((Button) view.findViewById(R.id.package_buy)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the group name is passed as "selectedStoreItem", not the
                                // whole item JSON.
                                Intent intent = new Intent(UpgradeActivity.this, StoreItemActivity.class);
                                try {
                                    intent.putExtra("selectedStoreItem", thisPackage.getString("group"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            }
                        });

                    } else {
                        // Package rows reuse the same card layout, but the button reads "LEARN
                        // MORE" and colours come from "packageColor" instead of "itemColor".
                        Button pItem = (Button) view.findViewById(R.id.package_buy);

                        Log.e("price", String.valueOf(thisPackage.optInt("price")));
                        // optInt returns 0 for a missing or non-numeric price, so such packages,
                        // like free ones, show no button.
                        if (thisPackage.optInt("price") == 0)
                            pItem.setVisibility(View.GONE);
                        else pItem.setVisibility(View.VISIBLE);

                        Picasso.get().load(thisPackage.getString("packageImage")).into((ImageView) view.findViewById(R.id.upgrade_card_image));
                        ((TextView) view.findViewById(R.id.upgrade_card_title)).setText(thisPackage.getString("packageName"));
                        ((TextView) view.findViewById(R.id.upgrade_card_title)).setTextColor(Color.parseColor("#" + thisPackage.getString("packageColor")));

                        ((TextView) view.findViewById(R.id.upgrade_card_features)).setText(thisPackage.getString("description"));
                        ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setText("\n");
                        ((TextView) view.findViewById(R.id.upgrade_card_features)).setTextColor(Color.parseColor("#" + thisPackage.getString("packageColor")));

                        pItem.setText("LEARN MORE");

                        ColorStateList csl = new ColorStateList(
                                new int[][]{
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{android.R.attr.state_checked}
                                },
                                new int[]{
                                        Color.parseColor("#" + thisPackage.getString("packageColor")),
                                        Color.parseColor("#" + thisPackage.getString("packageColor"))
                                }
                        );
                        gd.setColor(android.R.color.transparent);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            gd.setStroke(5, csl);
                        }

                        gd.setCornerRadius(convertDpToPixel(25, UpgradeActivity.this));

                        pItem.setBackground(gd);
                        pItem.setTextColor(csl);

                        pItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // merged.get(position) is the same entry as thisPackage. Its full
                                // JSON is passed as a string in "selectedPackage".
                                try {
                                    // "Zafaf Green" packages only open for accounts that already have it
                                    if (profile.getAccountType().contains("Zafaf Green") || !merged.get(position).getString("packageName").contains("Zafaf Green")) {

                                        Intent intent = new Intent(UpgradeActivity.this, ZafafGoldActivity.class);
                                        intent.putExtra("selectedPackage", merged.get(position).toString());
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e1) {
                    // Any exception while filling the card is logged and the card is returned
                    // partly filled. The marker step below still runs.
                    e1.printStackTrace();
                }

                try {
                    // A row counts as the current package when the profile "type" string equals
                    // its "_id". optString keeps a missing key from throwing.
                    if (profile.getProfile().optString("type").equals(thisPackage.optString("_id"))) {
                        Log.e("here", "here");

                        Calendar cal = Calendar.getInstance();
                        // The expiry is today plus packageDays. For 30 it lands 30 days from now,
                        // and a missing packageDays gives today.
                        cal.add(Calendar.DATE, profile.getProfile().optInt("packageDays", 0));
                        // The date goes to text with Date.toString, which is always in English, and
                        // is parsed back with inputFormat in English, so the two patterns must
                        // keep matching. If parsing throws, the marker and expiry are left as they
                        // were.
                        String d = String.valueOf(cal.getTime());

                        SimpleDateFormat inputFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
                        // The output pattern is day/month/year in the device's default locale.
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                        String inputDateStr = d;
                        try {
                            Date date = inputFormat.parse(inputDateStr);
                            String outputDateStr = outputFormat.format(date);
                            System.out.println(outputDateStr);

                            ((RelativeLayout) view.findViewById(R.id.circlePackageRL)).setVisibility(View.VISIBLE);
                            ((CircleView) view.findViewById(R.id.circle)).setStrokeColor(Color.parseColor("#" + thisPackage.getString("packageColor")));
                            ((CircleView) view.findViewById(R.id.circle)).setFillColor(Color.parseColor("#" + thisPackage.getString("packageColor")));

                            ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setTextColor(getResources().getColor(R.color.app_red));
                            // Free packages get the marker but no expiry line, since a price of 0
                            // (or a missing price) blanks the text.
                            if (thisPackage.optInt("price") == 0)
                                ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setText("\n");
                            else ((TextView) view.findViewById(R.id.upgrade_card_remaining)).setText("Expires: " + outputFormat.format(date));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else ((RelativeLayout) view.findViewById(R.id.circlePackageRL)).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return view;
            }

            @Override
            public int getCount() {
                // The row count is read live from merged, so the adapter always shows every merged
                // entry.
                return merged.size();
            }

            @Override
            public Object getItem(int i) {
                return merged.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Every row reports id 0.
                return 0;
            }
        };

        listView.setAdapter(baseAdapter);

        // Checks the profile with the "upgrade" tag. Success only redraws the list; failure leaves
        // the cards as they were drawn.
        new RESTApis(UpgradeActivity.this).checkProfile(new ProfileValidation.CustomProfileValidationListener() {
            @Override
            public void onProfileValidated(String response) {
                try {
                    baseAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("baseadapter", e.getLocalizedMessage());
                }
            }

            @Override
            public void onProfileValidationFailed(String error) {

            }
        }, "upgrade");
    }

    @Override
    public void onBackPressed() {
        // Back press closes through the same closeActivity path as the close icon instead of the
        // default finish.
        closeActivity();
    }

    /**
     * Converts dp to pixels by scaling with densityDpi / 160. At 480 dpi, 25 dp gives 25 × 3 = 75
     * px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onCreate has already set baseAdapter by the time onResume runs. Returning from the
            // store or package screens redraws every card from the current Profile data.
            baseAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
