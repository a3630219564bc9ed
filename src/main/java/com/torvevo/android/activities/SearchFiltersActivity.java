/*
 * Shows a search-filter screen with range bars for distance, age, weight and height and sixteen
 * dropdowns; each is seeded from the stored Filters object, and its listener writes changes back
 * into it. onCreate builds the helpers and then calls initValues, which uses the profile's package
 * to decide whether the dropdowns are enabled. initValues then calls setupValues, which configures
 * the bars and spinners and restores their saved selections. The locations dropdown lists two
 * fixed entries followed by the saved SearchedLocations keys. Picking the map entry runs a GPS
 * status check, then a location permission check through the generated dispatcher, and only after
 * both does it open MapsActivity.
 */
package com.torvevo.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.marcinorlowski.fonty.Fonty;
import com.piotrek.customspinner.CustomSpinner;
import com.torvevo.android.R;
import com.torvevo.android.data.Filters;
import com.torvevo.android.data.SearchedLocations;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

import net.alexandroid.gps.GpsStatusDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation generates the SearchFiltersActivityPermissionsDispatcher
 * class used below, which wires populateMap, showDeniedForMap and showNeverAskForMap to the
 * ACCESS_FINE_LOCATION request. The GPS callback interface is how the status detector reports back
 * after checkGpsStatus.
 */
@RuntimePermissions
public class SearchFiltersActivity extends AppCompatActivity implements GpsStatusDetector.GpsStatusDetectorCallBack {
    /**
     * Distance uses a single seek pin, while age, weight and height use two pins each. Every bar's
     * listener writes straight into filters.
     */
    RangeBar distanceSeekbar;
    RangeBar ageRangeBar;
    RangeBar weightRangeBar;
    RangeBar heightRangeBar;

    TextView distanceText;
    TextView ageText;
    TextView weightText;
    TextView heightText;
    public static final int MAP_BUTTON_REQUEST_CODE = 1;
    public static final int MAP_POIS_BUTTON_REQUEST_CODE = 2;

    CustomSpinner filterSect;
    CustomSpinner filterLocations;
    CustomSpinner filterEthnicity;
    CustomSpinner filterWearsHijab;
    CustomSpinner filterPrayerLevel;
    CustomSpinner filterPractice;

    CustomSpinner filterMaritalStatus;
    CustomSpinner filterProfession;
    CustomSpinner filterEducation;
    CustomSpinner filterChildren;
    CustomSpinner filterBodyType;

    CustomSpinner filterMarriagePlan;
    CustomSpinner filterSmokes;
    CustomSpinner filterDrinks;
    CustomSpinner filterFoodPreference;

    CustomSpinner filterShowProfileType;

    /**
     * Read in initValues only, to match the profile's "type" against a package "_id".
     */
    Profile profile;
    /**
     * Ends as whatever the package loop in initValues last set. It controls whether the dropdowns
     * and the gold section are usable.
     */
    boolean fullFilter = false;
    /**
     * The block holding the gated filters. When fullFilter is false it is dimmed and its click
     * leads to the upgrade screen.
     */
    LinearLayout linearLayout;
    /**
     * The model every listener writes into and every initial pin or selection is read from.
     * onCreate creates it before initValues runs, so its order there matters.
     */
    Filters filters;
    EnumsUtils enumsUtils;
    GpsStatusDetector mGpsStatusDetector;
    SearchedLocations searchedLocations;
    PrefsUtils prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_search_filters);

        // Failing to apply fonts is ignored so that the screen still builds.
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        prefs = new PrefsUtils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView top_title = (TextView) toolbar.findViewById(R.id.activity_name);
        top_title.setText("Filters");

        // Save raises the "filtersUpdated" preference flag before leaving. Back does not, so only
        // Save signals a change, even though the listeners have already written every edit into
        // filters.
        TextView save = (TextView) toolbar.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.saveToPrefs("filtersUpdated", true);
                // finish() only schedules the close, so the pager change on the next line still
                // runs. HomeActivity.viewPager must already exist when Save is tapped.
                finish();
                HomeActivity.viewPager.setCurrentItem(1);
            }
        });

        TextView back = (TextView) toolbar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly, which skips the extra finish() in this class's
                // own onBackPressed override.
                SearchFiltersActivity.super.onBackPressed();
            }
        });

        // Each helper must exist before initValues, because initValues reads profile and
        // setupValues reads filters and enumsUtils; moving initValues above these lines would fail
        // on null fields.
        filters = new Filters(this);
        enumsUtils = new EnumsUtils(this);
        profile = new Profile(this);
        mGpsStatusDetector = new GpsStatusDetector(this);
        searchedLocations = new SearchedLocations(this);

        try {
            Log.e("searchedLoc", searchedLocations.toString());
        } catch (Exception e) {
        }
        initValues();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void initValues() {
        distanceSeekbar = (RangeBar) findViewById(R.id.distanceSeekbar);
        ageRangeBar = (RangeBar) findViewById(R.id.ageRangeBar);
        weightRangeBar = (RangeBar) findViewById(R.id.weightRangeBar);
        heightRangeBar = (RangeBar) findViewById(R.id.heightRangeBar);

        distanceText = (TextView) findViewById(R.id.distanceText);
        ageText = (TextView) findViewById(R.id.ageText);
        weightText = (TextView) findViewById(R.id.weightText);
        heightText = (TextView) findViewById(R.id.heightText);

        filterSect = (CustomSpinner) findViewById(R.id.filterSect);
        filterLocations = (CustomSpinner) findViewById(R.id.filterLocations);
        filterEthnicity = (CustomSpinner) findViewById(R.id.filterEthnicity);
        filterWearsHijab = (CustomSpinner) findViewById(R.id.filterWearsHijab);
        filterPrayerLevel = (CustomSpinner) findViewById(R.id.filterPrayerLevel);
        filterPractice = (CustomSpinner) findViewById(R.id.filterReligiosity);
        filterMaritalStatus = (CustomSpinner) findViewById(R.id.filterMaritalStatus);
        filterProfession = (CustomSpinner) findViewById(R.id.filterProfession);
        filterEducation = (CustomSpinner) findViewById(R.id.filterEducation);
        filterChildren = (CustomSpinner) findViewById(R.id.filterChildren);
        filterBodyType = (CustomSpinner) findViewById(R.id.filterBodyType);
        filterMarriagePlan = (CustomSpinner) findViewById(R.id.filterMarriagePlan);
        filterSmokes = (CustomSpinner) findViewById(R.id.filterSmokes);
        filterDrinks = (CustomSpinner) findViewById(R.id.filterDrinks);
        filterFoodPreference = (CustomSpinner) findViewById(R.id.filterFoodPreference);
        filterShowProfileType = (CustomSpinner) findViewById(R.id.filterShowProfileType);
        linearLayout = (LinearLayout) findViewById(R.id.goldSearchFilters);

        // The full filter set is only available when the profile's package allows it
        try {
            Packages packages = new Packages(this);
            ArrayList<JSONObject> result = packages.getPackages();
            // Every package is visited and each match overwrites fullFilter, so the last matching
            // package decides. A package whose fields cannot be read also resets fullFilter to
            // false, even after an earlier match set it true.
            for (int i = 0; i < result.size(); i++) {
                try {
                    // The profile's "type" holds a package id. For example, type "p2" matches only
                    // the entry whose "_id" is "p2", and that entry's "fullFilter" boolean becomes
                    // the result.
                    if (profile.getProfile().getString("type").equals(result.get(i).getString("_id"))) {
                        if (result.get(i).getBoolean("fullFilter")) {
                            fullFilter = true;
                        } else {
                            fullFilter = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fullFilter = false;
                }
            }
        } catch (Exception e) {
            // Covers failures building or fetching the package list: without package data, the
            // screen falls back to the restricted mode.
            fullFilter = false;
        }

        // Only the sixteen dropdowns and the gold section are switched here. The range bars stay
        // usable in both modes, and setupValues enables height and weight unconditionally.
        if (fullFilter) {
            linearLayout.setClickable(true);
            linearLayout.setAlpha(1f);
            filterSect.setEnabled(true);
            filterLocations.setEnabled(true);
            filterEthnicity.setEnabled(true);
            filterWearsHijab.setEnabled(true);
            filterPrayerLevel.setEnabled(true);
            filterPractice.setEnabled(true);
            filterMaritalStatus.setEnabled(true);
            filterProfession.setEnabled(true);
            filterEducation.setEnabled(true);
            filterChildren.setEnabled(true);
            filterBodyType.setEnabled(true);
            filterMarriagePlan.setEnabled(true);
            filterSmokes.setEnabled(true);
            filterDrinks.setEnabled(true);
            filterFoodPreference.setEnabled(true);
            filterShowProfileType.setEnabled(true);
        } else {
            // The setOnClickListener call below makes the view clickable again, so a tap on the
            // dimmed section still reaches the upgrade listener.
            linearLayout.setClickable(false);
            linearLayout.setAlpha(0.7f);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils toastutils = new ToastUtils(SearchFiltersActivity.this);
                    toastutils.showToast("Please upgrade.");
                    startActivity(new Intent(SearchFiltersActivity.this, UpgradeActivity.class));
                }
            });
            filterSect.setEnabled(false);
            filterLocations.setEnabled(false);
            filterEthnicity.setEnabled(false);
            filterWearsHijab.setEnabled(false);
            filterPrayerLevel.setEnabled(false);
            filterPractice.setEnabled(false);
            filterMaritalStatus.setEnabled(false);
            filterProfession.setEnabled(false);
            filterEducation.setEnabled(false);
            filterChildren.setEnabled(false);
            filterBodyType.setEnabled(false);
            filterMarriagePlan.setEnabled(false);
            filterSmokes.setEnabled(false);
            filterDrinks.setEnabled(false);
            filterFoodPreference.setEnabled(false);
            filterShowProfileType.setEnabled(false);
        }

        setupValues();
    }


    public void setupValues() {
        // The distance range ends at 200, the same value used as the fallback pin when the stored
        // distance cannot be applied.
        distanceSeekbar.setTickEnd(200f);


        // Age runs from 18 to 100; the catch below falls back to those same bounds when the stored
        // ages cannot be placed on the bar.
        ageRangeBar.setTickEnd(100f);


        ageRangeBar.setTickStart(18f);


        ageRangeBar.setPinRadius(0f);
        distanceSeekbar.setBarColor(getResources().getColor(R.color.dark_grey));
        distanceSeekbar.setPinRadius(0);
        distanceSeekbar.setDrawTicks(false);
        distanceSeekbar.setSelectorColor(getResources().getColor(R.color.colorPrimary));
        ageRangeBar.setBarColor(getResources().getColor(R.color.dark_grey));
        ageRangeBar.setDrawTicks(false);
        ageRangeBar.setConnectingLineColor(getResources().getColor(R.color.colorPrimary));

        try {
            // If the stored pair is rejected by the bar, for example because it is outside 18 to
            // 100, the full range is shown instead.
            ageRangeBar.setRangePinsByValue(filters.getMinAge(), filters.getMaxAge());
        } catch (Exception e) {
            ageRangeBar.setRangePinsByValue(18f, 100f);
        }
        ageRangeBar.setSelectorColor(getResources().getColor(R.color.colorPrimary));

        distanceSeekbar.setConnectingLineColor(getResources().getColor(R.color.colorPrimary));
        try {
            distanceSeekbar.setSeekPinByValue(filters.getDistance());
        } catch (Exception e) {
            distanceSeekbar.setSeekPinByValue(200f);
        }

        // The initial labels cast to float, so a stored distance of 50 shows as "50.0km". Once the
        // pin moves, the listener shows "50km".
        distanceText.setText((float) filters.getDistance() + "km");
        ageText.setText((float) filters.getMinAge() + "yr" + " - " + (float) filters.getMaxAge() + "yr");


        // For a single-pin bar, only the right-hand label s1 is used. parseInt needs that label to
        // be a whole number, and the same parsed value is stored and shown.
        distanceSeekbar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int i, int i1, String s, String s1) {
                Log.e("left: " + s, " right:" + s1);
                filters.setDistance(Integer.parseInt(s1));
                distanceText.setText(Integer.parseInt(s1) + "km");
            }
        });

        // Both pin labels are parsed and stored. Dragging the pins to 25 and 40, for example, sets
        // min age 25 and max age 40 and shows "25yr - 40yr".
        ageRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int i, int i1, String s, String s1) {
                Log.e("left: " + s, " right:" + s1);
                filters.setMinAge(Integer.parseInt(s));
                filters.setMaxAge(Integer.parseInt(s1));
                ageText.setText(s + "yr" + " - " + Integer.parseInt(s1) + "yr");
            }
        });


        heightRangeBar.setEnabled(true);
        weightRangeBar.setEnabled(true);
        // Weight spans 40 to 150 and height 120 to 250. Each catch below falls back to its full
        // span when the stored pair cannot be applied.
        weightRangeBar.setTickEnd(150f);
        weightRangeBar.setTickStart(40f);
        heightRangeBar.setTickEnd(250f);
        heightRangeBar.setTickStart(120f);

        weightRangeBar.setBarColor(getResources().getColor(R.color.dark_grey));
        weightRangeBar.setDrawTicks(false);
        weightRangeBar.setConnectingLineColor(getResources().getColor(R.color.colorPrimary));
        try {
            weightRangeBar.setRangePinsByValue(filters.getWeightStart(), filters.getWeightEnd());
        } catch (Exception e) {
            weightRangeBar.setRangePinsByValue(40, 150);
        }
        weightRangeBar.setSelectorColor(getResources().getColor(R.color.colorPrimary));
        weightRangeBar.setPinRadius(0f);
        heightRangeBar.setBarColor(getResources().getColor(R.color.dark_grey));
        heightRangeBar.setDrawTicks(false);
        heightRangeBar.setConnectingLineColor(getResources().getColor(R.color.colorPrimary));
        try {
            heightRangeBar.setRangePinsByValue(filters.getHeightStart(), filters.getHeightEnd());
        } catch (Exception e) {
            heightRangeBar.setRangePinsByValue(120, 250);
        }
        heightRangeBar.setSelectorColor(getResources().getColor(R.color.colorPrimary));
        heightRangeBar.setPinRadius(0f);
        // Like the age and distance labels, these start in float form, such as "60.0kgs -
        // 80.0kgs". The listeners replace them with whole numbers.
        weightText.setText((float) filters.getWeightStart() + "kgs" + " - " + (float) filters.getWeightEnd() + "kgs");
        heightText.setText((float) filters.getHeightStart() + "cms" + " - " + (float) filters.getHeightEnd() + "cms");

        weightRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int i, int i1, String s, String s1) {
                Log.e("left: " + s, " right:" + s1);
                filters.setWeightStart(Integer.parseInt(s));
                filters.setWeightEnd(Integer.parseInt(s1));
                weightText.setText(s + "kgs" + " - " + Integer.parseInt(s1) + "kgs");
            }
        });


        heightRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int i, int i1, String s, String s1) {
                Log.e("left: " + s, " right:" + s1);
                filters.setHeightStart(Integer.parseInt(s));
                filters.setHeightEnd(Integer.parseInt(s1));
                heightText.setText(s + "cms" + " - " + Integer.parseInt(s1) + "cms");
            }
        });

        // A single try covers all spinner setup. If one enums getter or list build throws, every
        // spinner after it stays unset, and the error is only logged.
        try {
            // The hint here is "Change Location", but onResume rebuilds this list with "Choose".
            // onResume runs after onCreate, so its version is the one that remains.
            filterLocations.initializeStringValues(getStringArray(SearchedLocations.getSearchedLocations(), "My current Location", "Choose from Map"), "Change Location");
            filterLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This matches the exact label passed to getStringArray above. Renaming one of
                    // the two strings breaks the map branch, which opens the map through the GPS
                    // and permission checks.
                    if (parent.getItemAtPosition(position).toString().equals("Choose from Map")) {
                        mGpsStatusDetector.checkGpsStatus();
                    } else {
                        // Any entry other than the map label lands here. Choosing "My current
                        // Location" stores that text as the city, and since no saved key matches
                        // it, getCoordinatesfromJSON returns an empty list.
                        filters.setCity(parent.getItemAtPosition(position).toString());
                        filters.setCoordinates(getCoordinatesfromJSON(SearchedLocations.getSearchedLocations(), parent.getItemAtPosition(position).toString()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Unlike most lists, the sect list leads with "Muslim" rather than "All" or "Doesn't
            // Matter". Its first entry is a real value that gets stored when picked.
            filterSect.initializeStringValues(dropdowns(enumsUtils.getReligion(), "Muslim"), "Choose");
            filterSect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setSect(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The stored selection is restored only after the listener is attached, so a restore
            // can pass through onItemSelected and write the same value back. A value missing from
            // the list leaves the spinner unchanged.
            selectSpinnerItemByValue(filterSect, filters.getSect());

            try {
                Log.e("filter", filters.getSect());
            } catch (Exception e) {
                Log.e("filter exc", e.getLocalizedMessage());
            }

            // The leading "All" is stored as the ethnicity if the user picks it; it goes into
            // filters like any other entry.
            filterEthnicity.initializeStringValues(dropdowns(enumsUtils.getEthnicity(), "All"), "Choose");
            filterEthnicity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setEthnicity(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterEthnicity, filters.getEthnicity());

            try {
                Log.e("filter", filters.getEthnicity());
            } catch (Exception e) {
                Log.e("filter exc", e.getLocalizedMessage());
            }

            // Hijab, children, marriage plan, smokes and drinks lead with "Doesn't Matter" instead
            // of "All". Each is stored as literal text when picked.
            filterWearsHijab.initializeStringValues(dropdowns(enumsUtils.getHijab(), "Doesn't Matter"), "Choose");
            filterWearsHijab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setWearsHijab(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterWearsHijab, filters.getWearsHijab());

            filterPrayerLevel.initializeStringValues(dropdowns(enumsUtils.getPrays(), "All"), "Choose");
            filterPrayerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setPrayerLevel(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterPrayerLevel, filters.getPrayerLevel());

            filterPractice.initializeStringValues(dropdowns(enumsUtils.getReligiosity(), "All"), "Choose");
            filterPractice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setReligiosity(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterPractice, filters.getReligiosity());

            filterMaritalStatus.initializeStringValues(dropdowns(enumsUtils.getMaritalStatus(), "All"), "Choose");
            filterMaritalStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setMaritalStatus(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterMaritalStatus, filters.getMaritalStatus());

            filterProfession.initializeStringValues(dropdowns(enumsUtils.getProfession(), "All"), "Choose");
            filterProfession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setProfession(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterProfession, filters.getProfession());

            filterEducation.initializeStringValues(dropdowns(enumsUtils.getEducation(), "All"), "Choose");
            filterEducation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setEducation(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterEducation, filters.getEducation());

            filterChildren.initializeStringValues(dropdowns(enumsUtils.getHasChildren(), "Doesn't Matter"), "Choose");
            filterChildren.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setChildren(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterChildren, filters.getChildren());

            filterBodyType.initializeStringValues(dropdowns(enumsUtils.getBodytype(), "All"), "Choose");
            filterBodyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setBodyType(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterBodyType, filters.getBodyType());

            filterMarriagePlan.initializeStringValues(dropdowns(enumsUtils.getMarriagePlan(), "Doesn't Matter"), "Choose");
            filterMarriagePlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setMarriagePlan(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterMarriagePlan, filters.getMarriagePlan());

            filterSmokes.initializeStringValues(dropdowns(enumsUtils.getSmokes(), "Doesn't Matter"), "Choose");
            filterSmokes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setSmokes(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterSmokes, filters.getSmokes());

            filterDrinks.initializeStringValues(dropdowns(enumsUtils.getDrinks(), "Doesn't Matter"), "Choose");
            filterDrinks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setDrinks(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterDrinks, filters.getDrinks());

            filterFoodPreference.initializeStringValues(dropdowns(enumsUtils.getFoods(), "All"), "Choose");
            filterFoodPreference.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setFoodPreference(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterFoodPreference, filters.getFoodPreference());

            // The profile type list leads with "Both", which is stored as literal text when
            // chosen.
            filterShowProfileType.initializeStringValues(dropdowns(enumsUtils.getProfileType(), "Both"), "Choose");
            filterShowProfileType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filters.setProfileType(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectSpinnerItemByValue(filterShowProfileType, filters.getProfileType());


        } catch (Exception e) {
            Log.e("ex", e.getLocalizedMessage());
        }
    }

    /**
     * Scans the adapter in order and selects the first item equal to value. If there is no match,
     * including when value is null, the current selection stays as it is.
     */
    public static void selectSpinnerItemByValue(CustomSpinner spnr, String value) {
        // The log call is wrapped so that a failure while logging cannot stop the search below.
        try {
            Log.e("here in comp", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assumes the spinner's adapter is an ArrayAdapter, which initializeStringValues has to
        // have set up before this is called.
        ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position).equals(value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    /**
     * Runs only through the generated populateMapWithPermissionCheck once fine location is
     * granted.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void populateMap() {
        startActivity(new Intent(this, MapsActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to the generated dispatcher, which calls populateMap, showDeniedForMap
        // or showNeverAskForMap depending on what the user answered.
        SearchFiltersActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void showDeniedForMap() {
        ToastUtils toastUtils = new ToastUtils(this);
        toastUtils.showToast("Permission Denied");
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showNeverAskForMap() {
        ToastUtils toastUtils = new ToastUtils(this);
        toastUtils.showToast("Never Ask Again");
    }

    @Override
    public void onGpsAlertCanceledByUser() {

    }

    @Override
    public void onGpsSettingStatus(boolean b) {
        SearchFiltersActivityPermissionsDispatcher.populateMapWithPermissionCheck(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the GPS detector so it can pick out the response to its own
        // settings prompt.
        mGpsStatusDetector.checkOnActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Called from onResume, which already runs on the main thread, so the Runnable
            // executes at once. The list is rebuilt from SearchedLocations on every return, so
            // locations saved elsewhere appear when the screen comes back.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        filterLocations.initializeStringValues(getStringArray(SearchedLocations.getSearchedLocations(), "My current Location", "Choose from Map"), "Choose");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This restore runs even if rebuilding the list failed. A city that is not in
                    // the rebuilt list leaves the selection unchanged.
                    selectSpinnerItemByValue(filterLocations, filters.getCity());
                }
            });
        } catch (Exception e) {
            Log.e("Ex", e.getLocalizedMessage());
        }
    }

    /**
     * Puts firstItem ahead of the enum values. For example, enums ["A","B"] with "All" give
     * ["All","A","B"], converted to a String array by arrayToList.
     */
    public String[] dropdowns(JSONArray enumss, String firstItem) throws Exception {
        JSONArray arr = new JSONArray();
        arr.put(firstItem);
        for (int i = 0; i < enumss.length(); i++) {
            arr.put(enumss.get(i));
        }
        return enumsUtils.arrayToList(arr);
    }

    /**
     * Same as dropdowns but also appends secondItem. For example, ["A"] with "First" and "Last"
     * gives ["First","A","Last"].
     */
    public String[] dropdownsWithFirstAndLast(JSONArray enumss, String firstItem, String secondItem) throws Exception {
        JSONArray arr = new JSONArray();
        arr.put(firstItem);
        for (int i = 0; i < enumss.length(); i++) {
            arr.put(enumss.get(i));
        }
        arr.put(secondItem);
        return enumsUtils.arrayToList(arr);
    }

    // Two fixed entries followed by the names of the saved locations
    public String[] getStringArray(JSONObject locations, String firstItem, String secondItem) throws Exception {
        // The two fixed entries always take positions 0 and 1, and the location keys follow in
        // whatever order locations.keys() yields. An empty object gives only the two fixed
        // entries.
        JSONArray arr = new JSONArray();
        arr.put(firstItem);
        arr.put(secondItem);
        Iterator<?> keys = locations.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            arr.put(key);
        }
        return enumsUtils.arrayToList(arr);
    }

    /**
     * Looks for keyy among the keys and returns the value stored under it as a list of doubles. If
     * no key matches, the fresh empty list is returned.
     */
    public ArrayList<Double> getCoordinatesfromJSON(JSONObject locations, String keyy) {
        Iterator<?> keys = locations.keys();
        ArrayList<Double> values = new ArrayList<>();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // The loop only confirms that the key exists; once it matches, the value is read by
            // keyy, so the rest of the loop changes nothing.
            if (keyy.equals(key)) {
                try {
                    values = (ArrayList<Double>) locations.get(keyy);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Log.e("Selec", "k:" + keyy + " v:" + values);
        } catch (Exception e) {
            Log.e("Ex", e.getLocalizedMessage());
        }
        return values;
    }
}
