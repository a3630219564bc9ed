package com.torvevo.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.fragments.LoginFragment;
import com.torvevo.android.utils.FragmentsUtils;

/**
 * Landing screen of a logged-out user: LoginFragment in loginContainer, and a link to sign up in
 * RegisterationActivity. LoginFragment finishes this screen once the user is in.
 */
public class LoginSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login_splash);
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null)
            new FragmentsUtils(this).switchFragment(R.id.loginContainer, "LOGIN", new LoginFragment());

        ((TextView) findViewById(R.id.signupLink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No "type" extra: the registration screen opens on SignupFragment.
                startActivity(new Intent(LoginSplashActivity.this, RegisterationActivity.class));
            }
        });
    }
}
