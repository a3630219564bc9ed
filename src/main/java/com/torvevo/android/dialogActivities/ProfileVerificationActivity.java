/*
 * Decides on each resume whether the user may leave this screen. When both verification steps are
 * done and the account is not blocked, it clears the task and opens the home screen. Otherwise it
 * shows the account status and stored reason, colours each verification step by whether it is
 * complete, and lets incomplete steps reopen registration. The appeal button drafts an email that
 * carries the profile id and status. Views and models are bound in onCreate, so onResume can use
 * them on every return to the screen.
 */
package com.torvevo.android.dialogActivities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.RegisterationActivity;
import com.torvevo.android.models.Profile;
import com.torvevo.android.models.User;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the account status, the stored reason and the selfie and phone steps, and lets the user
 * appeal by email.
 */
public class ProfileVerificationActivity extends AppCompatActivity {
    /**
     * Built in onCreate from this context and read again on every resume, so a step finished
     * elsewhere shows up on return.
     */
    User user;
    Profile profile;
    /**
     * Bound once in onCreate; checkStatuses only changes their text, colour and listeners.
     */
    TextView accountStatus, reason, selfieVerification, smsVerification, appeal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dialog_profile_verification);
        try {
            // A font failure is swallowed, so the screen still opens without the custom fonts.
            Fonty.setFonts(this);
        } catch (Exception e) {

        }
        user = new User(this);
        profile = new Profile(this);
        accountStatus = findViewById(R.id.accountStatus);
        reason = findViewById(R.id.accountReason);
        selfieVerification = findViewById(R.id.selfieStatus);
        smsVerification = findViewById(R.id.smsStatus);
        appeal = findViewById(R.id.appeal);
    }

    /**
     * Runs from onResume, so coming back from registration redraws every status.
     */
    public void checkStatuses() {
        if (user.isSmsVerification() && user.isSelfieVerification() && !user.isBlocked()) {

            Intent intent = new Intent(ProfileVerificationActivity.this, HomeActivity.class);
            // Clearing the task removes this screen from the back stack, so back cannot return to
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            HomeActivity.setSent(false);

        }
        try {
            // If reading the status fails, for example because the key is absent, the catch shows
            // "not found"; a value like "pending" is shown as "Pending".
            accountStatus.setText("Your account status is " + StringUtils.capitalize(user.getUser().getString("accountStatus")) + "\n \nYou can perform the following");
        } catch (Exception e) {
            e.printStackTrace();
            accountStatus.setText("Your account status is not found" + "\n \nYou can perform the following");
        }
        try {
            reason.setText(profile.getProfile().getString("reason"));
        } catch (Exception e) {
            e.printStackTrace();
            // INVISIBLE rather than GONE keeps the reason's space in the layout.
            reason.setVisibility(View.INVISIBLE);
        }
        // A missing step opens the registration screen, which shows the first step still missing.
        View.OnClickListener openMissingStep = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both incomplete steps share this one listener, so either opens the same
                // registration screen with the same extras.
                Intent intent = new Intent(ProfileVerificationActivity.this, RegisterationActivity.class);
                intent.putExtra("type", "verification");
                intent.putExtra("profileValidation", true);
                startActivity(intent);
            }
        };
        if (user.isSelfieVerification()) {
            selfieVerification.setText("Selfie Verification (Complete)");
            selfieVerification.setTextColor(getResources().getColor(R.color.zafaf_primary));
            // A complete step is disabled and gets no listener, so tapping it does nothing.
            selfieVerification.setEnabled(false);
        } else {
            selfieVerification.setText("Selfie Verification");
            selfieVerification.setTextColor(getResources().getColor(R.color.app_red));
            selfieVerification.setOnClickListener(openMissingStep);
        }
        if (user.isSmsVerification()) {
            smsVerification.setText("Phone Verification (Complete)");
            smsVerification.setTextColor(getResources().getColor(R.color.zafaf_primary));
            smsVerification.setEnabled(false);
        } else {
            smsVerification.setText("Phone Verification");
            smsVerification.setTextColor(getResources().getColor(R.color.app_red));
            smsVerification.setOnClickListener(openMissingStep);
        }
        appeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });
    }

    public void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + getResources().getString(R.string.email_id))); // it's not ACTION_SEND
        // The profile id is appended directly to the subject text with no separator.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject) + profile.getProfileId());
        // optString falls back to "Not Found" when the key is missing, so no try is needed here.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n Appeal against Account Status: " + user.getUser().optString("accountStatus", "Not Found") + "\n \n --- Enter Message Below This Line --- \n \n");

        // The chooser shows the app picker every time, titled from resources.
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_title)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkStatuses();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
