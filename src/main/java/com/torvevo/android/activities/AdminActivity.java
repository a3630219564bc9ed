/*
 * Shows an admin dashboard with counts of pending users, pictures, profiles and reports. It asks
 * RESTApis for admin reports on create, on resume and on a toolbar refresh tap. It fills the four
 * counters when an AdminReportsReceived event arrives on the default EventBus, which it listens to
 * only between onStart and onStop. Tapping the profiles counter opens AdminProfilesActivity with
 * the latest profiles list, and the logout button clears preferences and returns to the login
 * splash screen.
 */
package com.torvevo.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.events.AdminReportsReceived;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class AdminActivity extends AppCompatActivity {

    /**
     * Each counter TextView pairs with a JSONArray kept from the last AdminReportsReceived event;
     * the arrays stay null until an event arrives.
     */
    TextView picture;
    JSONArray pictures;

    TextView profile;
    JSONArray profiles;

    TextView report;
    JSONArray reports;

    JSONArray user;
    TextView users;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_admin);
        try {
            // Font setup errors are swallowed so that a font problem cannot stop the screen from
            // opening.
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        new RESTApis(this).adminReports();
        Toolbar adminToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView logout = (TextView) adminToolbar.findViewById(R.id.adminLogout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are cleared before the login screen is started, so that screen
                // begins with emptied preferences.
                new PrefsUtils(AdminActivity.this).deleteAll();
                Intent logoutIntent = new Intent(AdminActivity.this, LoginSplashActivity.class);
                // new task and clear the back stack
                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AdminActivity.this.startActivity(logoutIntent);
                AdminActivity.this.finish();
            }
        });
        TextView refresh = (TextView) adminToolbar.findViewById(R.id.adminRefresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RESTApis(AdminActivity.this).adminReports();
            }
        });
        this.users = (TextView) findViewById(R.id.pendingUsers);
        this.picture = (TextView) findViewById(R.id.pendingPictures);
        this.profile = (TextView) findViewById(R.id.pendingProfiles);
        this.report = (TextView) findViewById(R.id.pendingReports);
    }

    /**
     * Called by EventBus for each AdminReportsReceived event; the arrays are stored in fields
     * first so the UI runnable and the profiles click listener read the newest values.
     */
    @Subscribe
    public void reportsReceived(AdminReportsReceived event) {
        this.user = event.user;
        this.pictures = event.pictures;
        this.profiles = event.profiles;
        this.reports = event.reports;
        // EventBus delivers on the posting thread by default, so the TextView updates are moved
        // onto the UI thread; for example, three pending users show as "Pending Users (3)".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdminActivity.this.users.setText("Pending Users (" + AdminActivity.this.user.length() + ")");
                AdminActivity.this.picture.setText("Pending Pictures (" + AdminActivity.this.pictures.length() + ")");
                AdminActivity.this.profile.setText("Pending Profiles (" + AdminActivity.this.profiles.length() + ")");
                AdminActivity.this.report.setText("Pending Reports (" + AdminActivity.this.reports.length() + ")");
                // The listener is reattached on every event but reads the profiles field at click
                // time, and sends it as a JSON string because a JSONArray cannot be put into an
                // Intent directly.
                AdminActivity.this.profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent adminAllProfilesIntent = new Intent(AdminActivity.this, AdminProfilesActivity.class);
                        adminAllProfilesIntent.putExtra("profiles", AdminActivity.this.profiles.toString());
                        AdminActivity.this.startActivity(adminAllProfilesIntent);
                    }
                });
            }
        });
        Log.e("user", event.user.toString());
        Log.e("pictures", event.pictures.toString());
        Log.e("profiles", event.profiles.toString());
        Log.e("reports", event.reports.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the counts whenever the screen returns to the
        // foreground.
        new RESTApis(this).adminReports();
    }
}
