/*
 * Builds the profile and settings tab of the home screen. onCreateView inflates the layout, shows
 * the profile picture and name from a Profile object, and wires icons to the edit-profile,
 * settings, search-filter, how-to web page and upgrade screens. Each onResume registers the
 * fragment with the default EventBus, refreshes picture and name, and rebuilds the auto-scrolling
 * pager of featured feature sets; onPause unregisters, so events reach the fragment only between
 * those two calls. ProfileUpdated and ProfileValidated events re-read the same Profile and repaint
 * the screen, and ProfileValidated also rebuilds the pager. A long horizontal swipe moves the home
 * activity to its middle tab through static fields on HomeActivity.
 */
package com.torvevo.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.thefinestartist.finestwebview.FinestWebView;
import com.torvevo.android.R;
import com.torvevo.android.activities.EditProfileActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.SearchFiltersActivity;
import com.torvevo.android.activities.SettingsActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.events.ProfileUpdated;
import com.torvevo.android.events.ProfileValidated;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.models.FeatureSet;
import com.torvevo.android.models.Profile;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.EnumsUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import net.alexandroid.utils.indicators.IndicatorsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own touch listener, attached to the settings layout in onCreateView, so
 * swipes over that layout reach onTouch below.
 */
public class SettingsFragment extends Fragment implements View.OnTouchListener {

    ViewGroup root;
    Context context;

    AutoScrollViewPager viewPager;
    String profilePicURL;
    Profile profile;
    FeatureSet featureSet;
    EnumsUtils enumsUtils;

    CircleImageView circleImageView;

    RelativeLayout relativeLayout;

    IndicatorsView indicatorsView;

    /**
     * x1 holds the X of ACTION_DOWN and x2 the X of ACTION_UP, both in view pixels as returned by
     * getX. MIN_DISTANCE is the swipe threshold: for example, down at 400 and up at 220 gives a
     * delta of -180, and since 180 > 150 the tab switch happens.
     */
    private float x1, x2;
    static final int MIN_DISTANCE = 150;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

        // A font failure is swallowed, so the layout is still returned with its default fonts.
        try {
            Fonty.setFonts(root);
        } catch (Exception e) {

        }

        try {
            // API 23 and later get a hardware layer and older versions a software layer; any
            // failure here is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        context = getActivity();

        // All later reads of profile data, featured feature sets and the how-to address go through
        // these three instances built from the host activity.
        profile = new Profile(getActivity());
        featureSet = new FeatureSet(getActivity());
        enumsUtils = new EnumsUtils(getActivity());

        viewPager = root.findViewById(R.id.packagesViewPagers);
        relativeLayout = root.findViewById(R.id.settingsRelView);
        indicatorsView = root.findViewById(R.id.indicatorsView);

        // onTouch returns true, so this layout consumes its touch events.
        relativeLayout.setOnTouchListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinearLayout linearLayout = root.findViewById(R.id.ppLayout);
            linearLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            LinearLayout linearLayout = root.findViewById(R.id.ppLayout);
            linearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        ((ImageView) root.findViewById(R.id.edit_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
            }
        });

        ((ImageView) root.findViewById(R.id.howTo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the address from enumsUtils.getHowto() in an in-app web view whose
                // progress bar uses the primary colour resource.
                FinestWebView.Builder finestWeb = new FinestWebView.Builder(getActivity())
                        .progressBarColor(getActivity().getResources().getColor(R.color.zafaf_primary));
                finestWeb.show(enumsUtils.getHowto());
            }
        });

        ((ImageView) root.findViewById(R.id.settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });

        ((ImageView) root.findViewById(R.id.filter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchFiltersActivity.class));
            }
        });

        Log.e("Child", String.valueOf(root.getChildCount()));

        // The picture is loaded only when the profile JSON has a profilePicURL key; otherwise the
        // field is cleared and nothing is loaded, so the view keeps its layout image. The outer
        // catch also covers a failing getProfile call.
        try {
            if (profile.getProfile().has("profilePicURL")) {
                try {
                    profilePicURL = profile.getProfile().getString("profilePicURL");
                    Picasso.get().load(profilePicURL).placeholder(R.drawable.zafaf_large).into(((CircleImageView) root.findViewById(R.id.profile_pic)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                profilePicURL = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((CircleImageView) root.findViewById(R.id.profile_pic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
            }
        });

        try {
            ((TextView) root.findViewById(R.id.settings_name_age)).setText(profile.getName());
        } catch (Exception e){
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Hides the loading spinner, builds a new adapter over featureSet.getFeaturedFeatureSet(),
     * starts auto-scrolling, binds the indicators and sets the page listener and purchase button.
     * It runs on every onResume and on each true ProfileValidated event, so each call replaces the
     * previous adapter and listener.
     */
    private void setupViewPager() {

        try {
            Log.e("Acc type", profile.getAccountType());
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            ((ProgressBar) root.findViewById(R.id.packagesViewPagersProgress)).setVisibility(View.GONE);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The pages are this fragment's children, so they live and are restored with it.
            FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page is made from the feature-set entry at the same index, passing its
                    // image, title, description and color strings; optString does not throw on a
                    // missing key.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = featureSet.getFeaturedFeatureSet().get(position);
                        Log.e("jsonfeature", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return new FeatureSetFragment(jsonObject.optString("image"),
                            jsonObject.optString("title"),
                            jsonObject.optString("description"),
                            jsonObject.optString("color"));
                }

                @Override
                public int getCount() {
                    // The count is re-read from featureSet on every call, and any exception gives
                    // zero pages, leaving the pager empty.
                    try {
                        return featureSet.getFeaturedFeatureSet().size();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            };

            viewPager.setAdapter(fragmentStatePagerAdapter);
            // The adapter is refreshed right after being set, so the pager queries getCount and
            // getItem for the current feature list.
            fragmentStatePagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("ViewPagerExcp", e.getLocalizedMessage());
        }

        // Pages advance every 2000 ms, the first auto-scroll is scheduled after 1000 ms, and
        // setCycle(true) lets the pager wrap from the last page back to the first.
        viewPager.setInterval(2000);
        viewPager.setBorderAnimation(true);
        viewPager.setSlideBorderMode(1);
        viewPager.startAutoScroll(1000);
        viewPager.setCycle(true);

        // The indicator dots follow the same pager and animate between positions.
        indicatorsView.setViewPager(viewPager);
        indicatorsView.setSmoothTransition(true);

        Log.e("size indic", String.valueOf(indicatorsView.getScrollBarSize()));

        // Set, not added, so a repeated setup replaces the listener of the last one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires repeatedly while a page moves, and each call builds a fresh
                // 30 by 30 oval coloured from the entry at the given position, then makes it the
                // selected indicator.
                ShapeDrawable ovalShape = new ShapeDrawable(new OvalShape());
                ovalShape.setIntrinsicWidth(30);
                ovalShape.setIntrinsicHeight(30);

                // The color may be stored with or without the leading '#'
                try {
                    // For example, a stored value of FF5722 parses here as #FF5722, while a stored
                    // #FF5722 becomes ##FF5722, fails, and is parsed as it stands by the fallback
                    // below.
                    ovalShape.getPaint().setColor(Color.parseColor("#" + featureSet.getFeaturedFeatureSet().get(position).optString("color")));
                } catch (Exception e){
                    // If this second parse also fails, the oval keeps its default colour.
                    try {
                        ovalShape.getPaint().setColor(Color.parseColor(featureSet.getFeaturedFeatureSet().get(position).optString("color")));
                    } catch (Exception ignored) {
                    }
                }

                indicatorsView.setSelectedDrawable(ovalShape);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((Button) root.findViewById(R.id.purchaseButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchasing always opens the upgrade dialog activity; no plan data is passed in
                // the intent.
                Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Set fr", "onPause");
        // Matches the register call in onResume; while paused, none of the @Subscribe methods
        // below are called.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes first, so events posted during the refresh below are already
        // delivered to this fragment.
        EventBus.getDefault().register(this);
        try {
            if (profile.getProfile().has("profilePicURL")) {
                try {
                    profilePicURL = profile.getProfile().getString("profilePicURL");
                    Picasso.get().load(profilePicURL).placeholder(R.drawable.zafaf_large).into(((CircleImageView) root.findViewById(R.id.profile_pic)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                profilePicURL = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // onResume already runs on the UI thread, where runOnUiThread executes the action at
            // once, so the name is set before the pager is rebuilt.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) root.findViewById(R.id.settings_name_age)).setText(profile.getName());
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            setupViewPager();
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.e("Set fr", "onResume");
    }

    /**
     * With EventBus's default thread mode this handler runs on the posting thread, so every view
     * change is posted to the UI thread.
     */
    @Subscribe
    public void onProfileUpdated(ProfileUpdated profileUpdated) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) root.findViewById(R.id.settings_name_age)).setText(profile.getName());
            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (profile.getProfile().has("profilePicURL")) {
                        try {
                            profilePicURL = profile.getProfile().getString("profilePicURL");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        profilePicURL = "";
                    }
                    // Unlike onResume, the load is attempted even when no profilePicURL key
                    // exists; if the load call throws, the catch loads the placeholder drawable as
                    // the picture itself.
                    Picasso.get().load(profilePicURL).placeholder(R.drawable.zafaf_large).into(((CircleImageView) root.findViewById(R.id.profile_pic)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Picasso.get().load(R.drawable.zafaf_large).placeholder(R.drawable.zafaf_large).into(((CircleImageView) root.findViewById(R.id.profile_pic)));
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are read; moves between them are ignored, so only the
        // start and end X count, not the path.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // A horizontal swipe in either direction switches to the middle tab
                    HomeActivity.viewPager.setCurrentItem(1, true);
                    HomeActivity.zafafF = true;
                    HomeActivity.chatsF = false;
                    HomeActivity.settingsF = false;
                }
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the gesture routed here
        // until ACTION_UP arrives.
        return true;
    }

    @Subscribe
    public void showHideProgress(TopProgressBarShowHide topProgressBarShowHide) {
        // Both branches log the event's source and flag; true shows HomeActivity's shared progress
        // bar, false makes it INVISIBLE so it keeps its space in the layout.
        if (topProgressBarShowHide.show) {
            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
        } else {
            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);
            HomeActivity.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onProfileValidated(ProfileValidated profileValidated) {

        try {
            // A false validation result does nothing, leaving the pager and profile views as they
            // were.
            if (profileValidated.profileValidated) {
                Log.e("Validation", "Settings");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Rebuilding the pager here lets a newly validated account show the
                            // current featured feature sets without waiting for the next onResume.
                            setupViewPager();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) root.findViewById(R.id.settings_name_age)).setText(profile.getName());
                                }
                            });
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (profile.getProfile().has("profilePicURL")) {
                                            try {
                                                profilePicURL = profile.getProfile().getString("profilePicURL");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            profilePicURL = "";
                                        }
                                        Picasso.get().load(profilePicURL).placeholder(R.drawable.zafaf_large).into(((CircleImageView) root.findViewById(R.id.profile_pic)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {
                Log.e("setting", "visible");
                AndroidUtilities.hideKeyboardFrom(getActivity(), root);
            }catch (Exception e) {
                Log.e("setting", e.getLocalizedMessage());
            }
        }
    }
}
