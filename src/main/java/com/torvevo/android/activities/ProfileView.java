package com.torvevo.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.events.CloseActivity;
import com.torvevo.android.items.ListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Another user's profile, given as the JSON string extra "jsonObject", shown on the card layout
 * bound by ListItem in profile-view mode (its report and album taps serve this screen).
 */
public class ProfileView extends AppCompatActivity {
    JSONObject profile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_profile_view);
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            profile = new JSONObject(getIntent().getStringExtra("jsonObject"));
        } catch (Exception e) {
            // Nothing to show without a profile.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.activity_name)).setText(profile.optString("name", "Profile"));
        new ListItem(findViewById(R.id.profileCard), this, true).bind(profile);
    }

    /**
     * A report sent from this screen (RESTApis.report posts CloseActivity) closes it.
     */
    @Subscribe
    public void onCloseActivity(CloseActivity closeActivity) {
        if (closeActivity.closeActivity) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Kept registered until onDestroy, so the event still arrives while the report dialog is
        // in front.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
