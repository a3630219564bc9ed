/*
 * Shows a two-tab chat screen whose content comes from chat data delivered over the default
 * EventBus. onCreateView builds the tabs, and the fragment is subscribed only between onStart and
 * onStop. onResume and setMenuVisibility request all chats through RESTApis when the authenticated
 * preference is true, and a true ProfileValidated event requests them without that check. Each
 * AllChatsReceived event installs a tab listener bound to its two arrays and selects the first
 * tab, which swaps a MatchesFragment into allChatsContainer. TopProgressBarShowHide events toggle
 * the static HomeActivity.progressBar.
 */
package com.torvevo.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.events.AllChatsReceived;
import com.torvevo.android.events.ProfileValidated;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.FragmentsUtils;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AllChatsFragment extends Fragment {
    View root;
    TabLayout mTabs;
    FragmentsUtils fragmentsUtils;
    Profile profile;
    PrefsUtils prefsUtils;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root=inflater.inflate(R.layout.fragment_all_chats,container,false);
        prefsUtils=new PrefsUtils(getActivity());
        // A font failure is only logged, so the view is still built and returned.
        try {
            Fonty.setFonts((ViewGroup) root);
        }catch (Exception e){
            e.printStackTrace();
        }
        fragmentsUtils=new FragmentsUtils(getActivity());
        profile=new Profile(getActivity());
        mTabs=(TabLayout) root.findViewById(R.id.tabs);
        mTabs.setTabTextColors(getResources().getColor(R.color.mdtp_dark_gray),getResources().getColor(R.color.colorPrimary));
        mTabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
        // Tab order matters: position 0 is Matches and position 1 is Your Salaams, matching the
        // switch cases in the listener below. Until the first AllChatsReceived event arrives, no
        // listener is set and tapping a tab does nothing.
        mTabs.addTab(mTabs.newTab().setText("Matches"));
        mTabs.addTab(mTabs.newTab().setText("Your Salaams"));
        return root;
    }

    boolean validated=false;
    @Subscribe
    public void onAllChatsReceived(final AllChatsReceived allChatsReceived){
        Log.e("Chats Received", String.valueOf(allChatsReceived.chats));
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 and any other position show the chats array; only position 1 shows
                // salams. All three cases reuse the tag Matches.
                switch (tab.getPosition()){
                    case 0:
                        try {
                            fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(allChatsReceived.chats));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // Accounts whose type contains Diamond get MatchesFragment(true, true,
                            // salams); others get a toast and MatchesFragment(true, false,
                            // salams). A null account type throws inside the try, is logged, and
                            // leaves the container as it was.
                            if(profile.getAccountType().contains("Diamond")) {
                                fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(true,true,allChatsReceived.salams));
                            }else {
                                new ToastUtils(getActivity()).showToast("Please Upgrade First");
                                fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(true,false,allChatsReceived.salams));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(allChatsReceived.chats));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Mirrors onTabSelected so tapping the current tab rebuilds its fragment; this is
                // also the path taken when select() is called on an already selected tab.
                switch (tab.getPosition()){
                    case 0:
                        try {
                            fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(allChatsReceived.chats));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            if(profile.getAccountType().contains("Diamond")) {
                                fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(true,true,allChatsReceived.salams));
                            }else {
                                new ToastUtils(getActivity()).showToast("Please Upgrade First");
                                fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(true,false,allChatsReceived.salams));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            fragmentsUtils.switchFragment(R.id.allChatsContainer,"Matches",new MatchesFragment(allChatsReceived.chats));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // Selecting tab 0 fires onTabSelected, or onTabReselected if it is already current, so
        // every event reloads the first tab with fresh data.
        mTabs.getTabAt(0).select();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are missed; the fetch in onResume, which
        // follows onStart, requests the chats again.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void showHideProgress(TopProgressBarShowHide topProgressBarShowHide){
        if(topProgressBarShowHide.show){
            Log.e("TopProgressBarShowHide",topProgressBarShowHide.source+"    status:"+topProgressBarShowHide.show);
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
        }else {
            Log.e("TopProgressBarShowHide",topProgressBarShowHide.source+"    status:"+topProgressBarShowHide.show);
            HomeActivity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The preference defaults to false, so no request is made until it is stored as true. A
        // stored profile without _id makes the call throw, and the exception is logged.
        if(prefsUtils.getFromPrefsWithDefault("authenticated",false)){
            try {
                new RESTApis(getActivity()).getAllChats(new Profile(getActivity()).getProfile().getString("_id"),false);
            }catch (Exception e){
                e.printStackTrace();
            }

        }


    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Pager adapters call this when the page is shown, so switching to this page refreshes
        // chats even without a resume. Before onCreateView there is no prefsUtils, and the
        // resume loads the chats.
        if (visible && prefsUtils != null) {
            if (prefsUtils.getFromPrefsWithDefault("authenticated", false)) {
                try {
                    new RESTApis(getActivity()).getAllChats(new Profile(getActivity()).getProfile().getString("_id"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void onProfileValidated(ProfileValidated profileValidated){
        if(profileValidated.profileValidated) {
            Log.e("Validation","All Chats");
            try {
                new RESTApis(getActivity()).getAllChats(new Profile(getActivity()).getProfile().getString("_id"),false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
