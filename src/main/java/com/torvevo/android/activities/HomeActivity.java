/*
 * Runs the main screen: a three-page pager (settings, card stack, chats) that cannot be swiped and
 * is moved only by three toolbar icons and the back button. The toolbar views, the pager, the page
 * flags and the current instance are kept in static fields that are set in onCreate.
 * onPageSelected keeps the flags, the icon images and the sideways offset of the icon row in step
 * with the visible page. The activity is registered on the default EventBus from onStart to onStop
 * to toggle the top progress bar. A cancelled result for request 100 is reposted as a GPSCancel
 * event.
 */
package com.torvevo.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.events.GPSCancel;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.fragments.AllChatsFragment;
import com.torvevo.android.fragments.CardStack3Fragment;
import com.torvevo.android.fragments.SettingsFragment;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.FragmentsUtils;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.SocketUtils;
import com.torvevo.android.views.CustomViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * These views are public static. onCreate assigns them, so they always point to the views of
     * the most recently created HomeActivity.
     */
    public static ProgressBar progressBar;
    public static ImageView settings, zafaf, chat;
    public static LinearLayout appBarLL;
    public static CustomViewPager viewPager;
    FragmentsUtils fragmentsUtils;
    int REQUEST_EXIT = 10;
    FragmentStatePagerAdapter fragmentStatePagerAdapter;
    /**
     * After any page selection or back press, exactly one flag is true: settingsF for page 0,
     * zafafF for page 1, chatsF for page 2. The zafaf click handler reads zafafF, and so does
     * onBackPressed.
     */
    public static boolean zafafF, settingsF, chatsF;
    PrefsUtils prefs;
    /**
     * Set to this in onCreate, so it holds the most recently created instance.
     */
    public static HomeActivity homeActivity;
    Profile profile;
    Packages packages;
    /**
     * Read and written only through getSent and setSent. onBackPressed clears it when the screen
     * closes from the card page.
     */
    static boolean locationUpdated;
    /**
     * True from onStart/onResume until onPause/onStop.
     */
    public static Boolean isVisible = false;
    Toolbar toolbar;

    public static void setSent(boolean sent) {
        locationUpdated = sent;


    }

    public static boolean getSent() {
        return locationUpdated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home);
        try {
            Fonty.setFonts(this);
        }catch (Exception ignored){}

        // The toolbar icons must be looked up before setupViewPager runs, because that method sets
        // their images and click listeners.
        fragmentsUtils = new FragmentsUtils(this);
        prefs = new PrefsUtils(this);
        homeActivity = this;
        toolbar = findViewById(R.id.toolbar);
        settings = toolbar.findViewById(R.id.settings);
        zafaf = toolbar.findViewById(R.id.zafaf);
        chat = toolbar.findViewById(R.id.chat);
        appBarLL = toolbar.findViewById(R.id.appBarLL);

        profile = new Profile(this);
        packages = new Packages(this);

        progressBar = findViewById(R.id.topProgressBar);
        viewPager = findViewById(R.id.home_container);
        // A profile-completion notification request is issued each time the activity is created,
        // before the pager is built.
        new RESTApis(this).notifyProfileCompletion();
        setupViewPager();

    }

    public void setupViewPager() {
        try {

            // Loads the current package's "packageImage" into the zafaf icon. Any exception, such
            // as a missing key or no current package, falls back to the zafaf_on drawable.
            Picasso.get().load(this.packages.getCurrentPackage().getString("packageImage")).into(zafaf);
        } catch (final Exception e) {
            e.printStackTrace();
            zafaf.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.zafaf_on));
        }
        // With paging disabled, the page changes only through the setCurrentItem calls made by the
        // icons, by back, and at startup.
        viewPager.setPagingEnabled(false);
        // A limit of 5 is above the 3 pages, so all pages stay alive once created.
        viewPager.setOffscreenPageLimit(5);

        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new SettingsFragment();
                        break;
                    case 1:
                        fragment = new CardStack3Fragment();
                        break;
                    case 2:
                        fragment = new AllChatsFragment();
                        break;

                }
                return fragment;
            }


            @Override
            public int getCount() {
                // Fixed at 3 to match the three cases in getItem.
                return 3;
            }
        };
        viewPager.setAdapter(fragmentStatePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Logs every scroll callback, so this runs many times during each page change.
                Log.e("page pos", String.valueOf(position));
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("page sel", String.valueOf(position));
                // Each case sets the active icon's image to its "on" state and the other two icons
                // to "off", resets all scales to 1.0, and shifts the icon row.
                switch (position) {
                    case 0:
                        zafafF = false;
                        chatsF = false;
                        settingsF = true;
                        settings.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.setting_on));
                        settings.setScaleY(1.0f);
                        settings.setScaleX(1.0f);
                        zafaf.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.zafaf_off));
                        zafaf.setScaleY(1.0f);
                        zafaf.setScaleX(1.0f);
                        chat.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.chat_off));
                        chat.setScaleY(1.0f);
                        chat.setScaleX(1.0f);

                        // Integer division: for a row 900 px wide, page 0 shifts it right by 300
                        // px, page 2 shifts it left by 300 px, and page 1 resets it to 0. If the
                        // row has not been laid out yet, its width is 0 and it does not move.
                        appBarLL.setTranslationX(appBarLL.getWidth() / 3);

                        break;

                    case 1:
                        appBarLL.setTranslationX(0);

                        // Loads the package image only while the pager reports page 1 as current.
                        // Otherwise the zafaf icon is shown as off.
                        if (viewPager.getCurrentItem() == 1) {
                            try {
                                Picasso.get().load(packages.getCurrentPackage().getString("packageImage")).into(zafaf);
                            }catch (Exception e){
                                e.printStackTrace();
                                zafaf.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.zafaf_on));

                            }
                        } else {
                            zafaf.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.zafaf_off));

                        }
                        settings.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.setting_off));
                        settings.setScaleY(1.0f);
                        settings.setScaleX(1.0f);
                        zafaf.setScaleY(1.0f);
                        zafaf.setScaleX(1.0f);
                        chat.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.chat_off));
                        chat.setScaleY(1.0f);
                        chat.setScaleX(1.0f);

                        zafafF = true;
                        chatsF = false;
                        settingsF = false;


                        break;

                    case 2:

                        // Unbinds the two badge views when chats open. Any exception, including a
                        // null static badgeView, is swallowed so the page switch still completes.
                        try {
                            SocketUtils.badgeView.unbind();
                        } catch (Exception e) {

                        }

                        try {
                            CardStack3Fragment.badgeView.unbind();
                        } catch (Exception e) {

                        }

                        zafafF = false;
                        chatsF = true;
                        settingsF = false;
                        settings.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.setting_off));
                        settings.setScaleY(1.0f);
                        settings.setScaleX(1.0f);
                        zafaf.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.zafaf_off));
                        zafaf.setScaleY(1.0f);
                        zafaf.setScaleX(1.0f);
                        chat.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.chat_on));
                        chat.setScaleY(1.0f);
                        chat.setScaleX(1.0f);
                        appBarLL.setTranslationX(-(appBarLL.getWidth() / 3));

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the card page. zafafF is set directly as well, so the zafaf click opens
        // UpgradeActivity right away without waiting for the listener.
        viewPager.setCurrentItem(1);
        zafafF = true;
        zafaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the card page, the zafaf icon opens UpgradeActivity. On any other page, it
                // returns to the card page.
                if (zafafF) {

                    startActivity(new Intent(HomeActivity.this, UpgradeActivity.class));
                } else viewPager.setCurrentItem(1);
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registers in onStart and unregisters in onStop, so progress events posted while the
        // screen is stopped are not received.
        EventBus.getDefault().register(this);
        isVisible = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        isVisible = false;
    }


    @Override
    public void onBackPressed() {
        // From settings or chats, back returns to the card page. Only from the card page does it
        // finish and reset the location-sent flag, so the next start checks the profile again.
        if (!zafafF) {
            viewPager.setCurrentItem(1);
            zafafF = true;
            chatsF = false;
            settingsF = false;
        } else {
            finish();
            setSent(false);

        }
    }

    @Subscribe
    public void showHideProgress(TopProgressBarShowHide topProgressBarShowHide) {
        // show=true makes the bar VISIBLE. Otherwise it is made INVISIBLE, which hides it but
        // keeps its layout space. The source and the state are logged in both cases.
        if (topProgressBarShowHide.show) {

            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);

            progressBar.setVisibility(View.VISIBLE);
        } else {

            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with RESULT_CANCELED is relayed to subscribers as
        // GPSCancel(true).
        if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            try {
                Log.e("onactH", "rqC: " + requestCode + " resC" + resultCode);

            } catch (Exception e) {

            }
            // Only subscribers that are registered when this event is posted receive it.
            EventBus.getDefault().post(new GPSCancel(true));
        }
    }


}
