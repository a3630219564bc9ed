/*
 * Shows a portrait screen with a toolbar and four tabbed pages of profile fields. Save reads
 * values from static fields on the four page fragment classes, passes each through
 * AndroidUtilities.StringUtils, and sends them with the profile id through RESTApis.finalstep.
 * Save does not close the screen itself. The activity is registered on the default EventBus from
 * onStart to onStop, and it finishes when a FinalStepComplete event arrives with its flag set.
 * Back hides the keyboard and closes the screen without sending anything.
 */
package com.torvevo.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.events.FinalStepComplete;
import com.torvevo.android.fragments.EditProfile1Fragment;
import com.torvevo.android.fragments.EditProfile3Fragment;
import com.torvevo.android.fragments.EditProfile4Fragment;
import com.torvevo.android.fragments.EditProfile5Fragment;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Tab titles in page order. getCount returns this array's length and getPageTitle indexes into
     * it, so each entry needs a matching case in getItem at the same position.
     */
    String[] tabs = new String[]{"Personal", "LifeStyle", "Appearance", "Profession"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit_profile);
        try {
            // ADJUST_PAN moves the window up so the focused field stays visible when the keyboard
            // opens, instead of resizing the layout. A failure here is only printed, and setup
            // goes on.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Called after setContentView, so the inflated views are there for Fonty to style. Any
            // failure is ignored.
            Fonty.setFonts(this);
        }catch (Exception ignored){}
        // All toolbar, pager and button setup shares this one try. An exception at any step logs
        // its message and skips every step after it. For example, if the toolbar has no save view,
        // the back listener is never attached.
        try {
            Toolbar toolbar = findViewById(R.id.simpleEditProfileToolbar);

            ((TextView)toolbar.findViewById(R.id.activity_name)).setText("Edit Profile");
            setSupportActionBar(toolbar);

            final ViewPager viewPager = findViewById(R.id.editProfileViewPager);
            // A limit of 5 is above the 4 pages, so every page stays alive once it has been
            // created and is not torn down when the user moves away from it.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return tabs.length;
                }

                @Override
                public Fragment getItem(int position) {
                    Fragment fragment = null;
                    // Maps positions to fragments: 0 is EditProfile1Fragment, 1 is
                    // EditProfile3Fragment, 2 is EditProfile4Fragment and 3 is
                    // EditProfile5Fragment. The order must match the titles in tabs.
                    switch (position) {
                        case 0:
                            fragment = new EditProfile1Fragment();
                            break;
                        case 1:
                            fragment = new EditProfile3Fragment();
                            break;
                        case 2:
                            fragment = new EditProfile4Fragment();
                            break;
                        case 3:
                            fragment = new EditProfile5Fragment();
                            break;

                    }
                    return fragment;
                }

                @Nullable
                @Override
                public CharSequence getPageTitle(int position) {
                    return tabs[position];
                }
            });
            TabLayout tabLayout = findViewById(R.id.tabs);
            // setupWithViewPager builds one tab for each adapter page and takes the tab labels
            // from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            // The first color is for unselected tab text and the second is for the selected tab.
            // The indicator uses the selected color.
            tabLayout.setTabTextColors(getResources().getColor(R.color.mdtp_dark_gray), getResources().getColor(R.color.colorPrimary));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moves the pager to the tapped tab's index, which matches its page position.
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            ((TextView)toolbar.findViewById(R.id.save)).setText("Save");

            ((TextView)toolbar.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Sends the profile id and then 23 values in a fixed order: 4 from the
                        // first page, 9 from the second, 6 from the third and 4 from the fourth.
                        // The order of the arguments must match the parameter order of finalstep.
                        // Each static field is read at the moment Save is pressed.
                        new RESTApis(EditProfileActivity.this).finalstep(
                                new Profile(EditProfileActivity.this).getProfileId(),
                                AndroidUtilities.StringUtils(EditProfile1Fragment.Name),
                                AndroidUtilities.StringUtils(EditProfile1Fragment.MaritalStatus),
                                AndroidUtilities.StringUtils( EditProfile1Fragment.AboutMe),
                                AndroidUtilities.StringUtils( EditProfile1Fragment.Children),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Religion),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Smoking),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Drinks),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Foods),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Prays),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Convert),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.MarriagePlan),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Practice),
                                        AndroidUtilities.StringUtils( EditProfile3Fragment.Hijab),
                                        AndroidUtilities.StringUtils( EditProfile4Fragment.Height),
                                        AndroidUtilities.StringUtils( EditProfile4Fragment.Weight),
                                        AndroidUtilities.StringUtils( EditProfile4Fragment.Complexion),
                                        AndroidUtilities.StringUtils( EditProfile4Fragment.Ethnicity),
                                        AndroidUtilities.StringUtils( EditProfile4Fragment.BodyType),
                                        AndroidUtilities.StringUtils( EditProfile4Fragment.DOB),
                                        AndroidUtilities.StringUtils( EditProfile5Fragment.CompanyName),
                                        AndroidUtilities.StringUtils( EditProfile5Fragment.Profession),
                                        AndroidUtilities.StringUtils( EditProfile5Fragment.Education),
                                        AndroidUtilities.StringUtils( EditProfile5Fragment.JobTitle)

                        );

                    try {
                        // Hides the keyboard after the request has been issued. A failure here is
                        // printed and does not affect the request.
                        AndroidUtilities.hideKeyboardForce(EditProfileActivity.this);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            ((TextView)toolbar.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Hides the keyboard before finishing. Back never calls finalstep, so any
                        // edits on the pages are not sent.
                        AndroidUtilities.hideKeyboardForce(EditProfileActivity.this);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                EditProfileActivity.this.finish();
                }
            });

        } catch (Exception e) {
            Log.e("EditProfileExcp", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means a FinalStepComplete event
        // posted while this screen is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFinalStepComplete(FinalStepComplete finalStepComplete) {
        // Only a true flag closes the screen. A false flag leaves the screen open with its pages
        // intact, so the user can press Save again.
        if (finalStepComplete.finalStepComplete) {
            finish();
        }
    }
}
