/*
 * Hosts the password-change flow. It sets a "Change Password" toolbar title and makes the back
 * view finish the activity. It also places a ChangePassword1 fragment into changePasswordFrame
 * through FragmentsUtils. The inApp extra, false when absent, is handed to that fragment's
 * constructor.
 */
package com.torvevo.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.fragments.ChangePassword1;
import com.torvevo.android.utils.FragmentsUtils;

public class ChangePassword extends AppCompatActivity {
    FragmentsUtils fragmentsUtils;
    /**
     * Starts as false, matching the fallback used when the inApp extra is missing.
     */
    boolean inApp = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.change_password);
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.changePassToolbar);
        setSupportActionBar(toolbar);
        TextView activityName = (TextView) toolbar.findViewById(R.id.activity_name);
        activityName.setText("Change Password");
        ((TextView) toolbar.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword.this.finish();
            }
        });
        this.inApp = getIntent().getBooleanExtra("inApp", false);
        this.fragmentsUtils = new FragmentsUtils(this);
        // The fragment is placed on every onCreate, including recreation, with "RESET PASSWORD"
        // passed to switchFragment as its label.
        this.fragmentsUtils.switchFragment(R.id.changePasswordFrame, "RESET PASSWORD", new ChangePassword1(this.inApp));
    }
}
