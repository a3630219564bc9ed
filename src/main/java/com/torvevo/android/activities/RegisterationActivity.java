package com.torvevo.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.fragments.SignupFragment;
import com.torvevo.android.fragments.StepOneFragment;
import com.torvevo.android.fragments.StepThreeFragment;
import com.torvevo.android.fragments.StepTwoFragment;
import com.torvevo.android.models.Profile;
import com.torvevo.android.models.User;
import com.torvevo.android.utils.FragmentsUtils;

/**
 * Sign-up and verification wizard: SignupFragment (1), StepOneFragment (2, profile),
 * StepTwoFragment (3, selfie) and StepThreeFragment (4, phone number) in R.id.container, under the
 * toolbar simpleBar, or selfieBar for the selfie. Without a "type" extra it starts at sign-up; with
 * "incomplete" or "verification" it opens the step the user still lacks.
 */
public class RegisterationActivity extends AppCompatActivity {

    /**
     * The step on screen. FragmentsUtils.switchFragmentwithToolbar sets it on every switch.
     */
    public static int currentItem = 1;

    FragmentsUtils fragmentsUtils;
    String type;
    boolean delPro = false, profileValidation = false;
    /**
     * The step this screen opened on. Back from it leaves the screen.
     */
    int firstItem = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_registeration);
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        type = getIntent().getStringExtra("type");
        delPro = getIntent().getBooleanExtra("delPro", false);
        profileValidation = getIntent().getBooleanExtra("profileValidation", false);
        fragmentsUtils = new FragmentsUtils(this);

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        findViewById(R.id.registerBack).setOnClickListener(back);
        findViewById(R.id.selfieBack).setOnClickListener(back);

        openMissingStep();
    }

    /**
     * "incomplete" (the server has no profile, delPro) opens the profile step. Otherwise, with a
     * type, the first of profile, selfie and phone number that the stored user lacks opens. Without
     * a type, or when nothing is missing, sign-up opens.
     */
    void openMissingStep() {
        boolean selfie = false, sms = false;
        if (type != null) {
            try {
                User user = new User(this);
                selfie = user.isSelfieVerification();
                sms = user.isSmsVerification();
            } catch (Exception e) {
                // A flag missing from the store counts as not verified.
            }
        }
        if (type != null && (type.equals("incomplete") || new Profile(this).getProfileId() == null)) {
            firstItem = 2;
            fragmentsUtils.switchFragmentwithToolbar(R.id.container, 2, new StepOneFragment(false, delPro, false), R.id.selfieBar, R.id.simpleBar, false);
        } else if (type != null && !selfie) {
            // With profileValidation the selfie step closes this screen after the upload.
            firstItem = 3;
            fragmentsUtils.switchFragmentwithToolbar(R.id.container, 3, new StepTwoFragment(profileValidation), R.id.simpleBar, R.id.selfieBar, false);
        } else if (type != null && !sms) {
            firstItem = 4;
            fragmentsUtils.switchFragmentwithToolbar(R.id.container, 4, new StepThreeFragment(profileValidation), R.id.selfieBar, R.id.simpleBar, false);
        } else {
            firstItem = 1;
            fragmentsUtils.switchFragmentwithToolbar(R.id.container, 1, new SignupFragment(false), R.id.selfieBar, R.id.simpleBar, false);
        }
    }

    /**
     * Steps back within the sign-up flow: the selfie goes back to the profile step and the profile
     * step to sign-up, each rebuilt with back=true so it refills what was entered (temp* prefs;
     * the passwords are held in memory).
     * Back on the step this screen opened on leaves it.
     */
    @Override
    public void onBackPressed() {
        if (currentItem <= firstItem || currentItem > 3) {
            finish();
        } else if (currentItem == 3) {
            fragmentsUtils.switchFragmentwithToolbar(R.id.container, 2, new StepOneFragment(false, false, true), R.id.selfieBar, R.id.simpleBar, false);
        } else {
            fragmentsUtils.switchFragmentwithToolbar(R.id.container, 1, new SignupFragment(true), R.id.selfieBar, R.id.simpleBar, false);
        }
    }
}
