/*
 * Shows a full-screen portrait splash while fonts, Firebase and a Google Play update check start,
 * each guarded so a failure does not stop launch. After 2000 ms, a user with the "loggedIn"
 * preference set to true and a stored email holding no comma goes to HomeActivity. A comma in that
 * email wipes preferences and sends the user to LoginSplashActivity, as do a missing session and
 * any error. getDeviceDensity is a separate static helper that labels the screen density.
 */
package com.torvevo.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.firebase.FirebaseApp;
import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.models.User;
import com.torvevo.android.utils.PrefsUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        // Logs the app signature from the Facebook SDK at error level.
        Log.e("faceboook", FacebookSdk.getApplicationSignature(SplashActivity.this));

        try {
            Fonty.setFonts(SplashActivity.this);
        } catch (Exception e) {

        }

        try {
            // A Firebase start-up failure is logged and launch continues.
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            Log.e("firebase init", e.getLocalizedMessage());
        }

        try {
            // Checks Google Play for a newer release and reports it as a notification; errors are
            // printed and ignored.
            AppUpdater appUpdater = new AppUpdater(SplashActivity.this);
            appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    .setDisplay(Display.NOTIFICATION)
                    .init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final PrefsUtils prefsUtils = new PrefsUtils(SplashActivity.this);

        // The routing runs 2000 ms later on the main thread through a Handler created here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Compares the stored object with Boolean true, so a stored String "true" does
                    // not match. If getFromPrefs returns null, the call throws and the outer catch
                    // sends the user to login.
                    if (prefsUtils.getFromPrefs("loggedIn").equals(true)) {
                        Log.d("loggedIn", "true");

                        try{

                            User user= new User(SplashActivity.this);

                            String emailOfUser= user.getUser().getString("email");

                            String[] splitWithComma= emailOfUser.split(",");

                            if (splitWithComma.length > 1){

                                Log.d("email split", "true");

                                // Login is started before preferences are wiped, and the wipe is
                                // not guarded apart, so a throw there jumps to the catch below,
                                // which starts login a second time.
                                startActivity(new Intent(SplashActivity.this, LoginSplashActivity.class));
                                PrefsUtils prefsUtils1 = new PrefsUtils(SplashActivity.this);
                                prefsUtils1.deleteAll();

                                finish();

                            }else{

                                // Sets "authenticated" to false before opening HomeActivity.
                                prefsUtils.saveToPrefs("authenticated", false);

                                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                finish();

                            }

                        }catch (Exception e){
                            // A stored user without a readable email goes to login, as a missing
                            // session does.
                            e.printStackTrace();
                            startActivity(new Intent(SplashActivity.this, LoginSplashActivity.class));
                            finish();
                        }

                    } else {
                        Log.d("loggedIn", "false");
                        startActivity(new Intent(SplashActivity.this, LoginSplashActivity.class));

                        finish();
                    }
                } catch (Exception e) {
                    Log.d("loggedIn", "Exception");
                    startActivity(new Intent(SplashActivity.this, LoginSplashActivity.class));

                    finish();
                }

            }
        }, 2000);

    }


    /**
     * Matches only the exact bucket constants. For example, 320 dpi gives "2.0 xhdpi", while an
     * in-between value such as 420 dpi falls through to "Not found".
     */
    public static String getDeviceDensity(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "0.75 ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "1.0 mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "1.5 hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "2.0 xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "3.0 xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "4.0 xxxhdpi";
            default:
                return "Not found";
        }
    }

}
