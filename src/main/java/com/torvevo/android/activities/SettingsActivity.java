/*
 * Builds the settings screen, where each switch starts from a stored value and writes every toggle
 * straight back, so only the guardian field waits for the Save button. Notification and sound
 * switches are backed by Profile, discovery visibility by Filters plus a server call, and the
 * privacy switch by Profile but only for accounts whose type contains "Gold" or "Diamond". Account
 * deletion is confirmed in a dialog and finished in onAccountDeleted, which runs only while the
 * activity is registered with EventBus between onStart and onStop. That handler wipes stored
 * preferences, signs out of Facebook and restarts the app at LoginSplashActivity.
 */
package com.torvevo.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.marcinorlowski.fonty.Fonty;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.thefinestartist.finestwebview.FinestWebView;
import com.torvevo.android.R;
import com.torvevo.android.data.Filters;
import com.torvevo.android.dialogActivities.ContactUsActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.events.AccountDeleted;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Switch views bound in onCreate; the seeMeGoldSwitch field is read for its initial state and
     * by the account-type gate.
     */
    ShSwitchView vibration, Sounds, seeMeGoldSwitch;
    Filters filters;
    EnumsUtils enumsUtils;
    Profile profile;
    EditText addWali;
    /**
     * Notification switches whose states mirror Profile flags of the same names.
     */
    ShSwitchView newMatch, messages, superSalams;
    /**
     * Row holding the privacy switch, dimmed and routed to the upgrade screen for accounts below
     * the required type.
     */
    PercentRelativeLayout seeMeGold;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_settings);

        // A font failure is ignored so the screen still opens with default fonts.
        try {
            Fonty.setFonts(SettingsActivity.this);
        } catch (Exception e) {

        }

        enumsUtils = new EnumsUtils(SettingsActivity.this);

        filters = new Filters(SettingsActivity.this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.bar);
        TextView textView = (TextView) myToolbar.findViewById(R.id.activity_name);
        textView.setText("Settings");

        setSupportActionBar(myToolbar);


        addWali = (EditText) findViewById(R.id.guardian_wali);
        profile = new Profile(SettingsActivity.this);
        seeMeGold= (PercentRelativeLayout) findViewById(R.id.seeMeGold);
        newMatch = (ShSwitchView) findViewById(R.id.newMatch);
        messages = (ShSwitchView) findViewById(R.id.messages);
        superSalams = (ShSwitchView) findViewById(R.id.superSalams);
        vibration = (ShSwitchView) findViewById(R.id.vibration);
        Sounds = (ShSwitchView) findViewById(R.id.Sounds);
        seeMeGoldSwitch = (ShSwitchView)findViewById(R.id.seeMeGoldSwitch);

        // If reading the privacy flag throws, the switch keeps its layout default and onCreate
        // goes on.
        try {
            seeMeGoldSwitch.setOn(profile.isPrivacy(),true);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Save hides the keyboard, sends the guardian text only when the field is not empty, then
        // closes the screen even if sending threw. For example, an empty field leads straight to
        // finish with no request, while "name" is sent with the profile id and the current privacy
        // flag.
        final TextView done = (TextView) myToolbar.findViewById(R.id.save);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AndroidUtilities.hideKeyboardForce(SettingsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!addWali.getText().toString().equals("")) {
                        new RESTApis(SettingsActivity.this).addWali(profile.getProfileId(),
                                addWali.getText().toString(), profile.isPrivacy());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        // Back closes without sending, so any text typed in the guardian field is dropped.
        final TextView back = (TextView) myToolbar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AndroidUtilities.hideKeyboardForce(SettingsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        // Initial states are set before any listener is attached below, so these calls cannot
        // reach the write-back handlers.
        newMatch.setOn(profile.isNewMatch(), true);
        messages.setOn(profile.isMessages(), true);
        superSalams.setOn(profile.isSuperSalams(), true);
        vibration.setOn(profile.isVibration(), true);
        Sounds.setOn(profile.isSounds(), true);


        // Each toggle is stored in Profile at once; leaving by Back keeps these changes.
        newMatch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                profile.setNewMatch(isOn);
            }
        });

        messages.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                profile.setMessages(isOn);
            }
        });
        superSalams.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                profile.setSuperSalams(isOn);
            }
        });
        vibration.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                profile.setVibration(isOn);
            }
        });
        Sounds.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                profile.setSounds(isOn);
            }
        });

        // Account-type gate by substring. For example, "Silver" contains neither word, so the row
        // drops to 0.7 alpha and the switch is forced off and disabled. "Gold Plus" contains
        // "Gold", so both stay fully enabled. If getAccountType throws, the catch leaves the row
        // as laid out.
        try {
            if (!profile.getAccountType().contains("Gold") && !profile.getAccountType().contains("Diamond")) {
                seeMeGold.setClickable(false);
                seeMeGold.setAlpha((float) 0.7);
                seeMeGoldSwitch.setOn(false, false);
                seeMeGoldSwitch.setEnabled(false);

                // On Android, setting a click listener makes the view clickable again, so tapping
                // the dimmed row opens UpgradeActivity.
                seeMeGold.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent upgradeIntent = new Intent(SettingsActivity.this, UpgradeActivity.class);
                        startActivity(upgradeIntent);
                    }
                });
            } else {
                seeMeGold.setClickable(true);
                seeMeGold.setAlpha((float) 1);
                seeMeGoldSwitch.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Visibility is stored in Filters, not Profile, and every toggle also reports the new
        // state to the server under the profile id.
        ShSwitchView shSwitchView = (ShSwitchView) findViewById(R.id.switch_view);
        try {
            shSwitchView.setOn(filters.isVisibility(), true);
            shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
                @Override
                public void onSwitchStateChange(boolean isOn) {
                    filters.setVisibility(isOn);
                    new RESTApis(SettingsActivity.this).changeVisibility(profile.getProfileId(), isOn);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Finds the same view as the seeMeGoldSwitch field; its listener stores the new privacy
        // flag in Profile, and a failure there leaves the switch moved but unsaved.
        ShSwitchView seeMeGoldSwitch = (ShSwitchView)findViewById(R.id.seeMeGoldSwitch);
        seeMeGoldSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                try {
                    profile.setPrivacy(isOn);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Deletion needs confirmation first. The positive button only starts deleteAccount and
        // leaves this screen open; navigation away happens in onAccountDeleted. The negative
        // button just closes the dialog.
        Button deleteAccount = (Button) findViewById(R.id.deleteAccount);
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new MaterialDialog.Builder(SettingsActivity.this).title(R.string.delete_title
                    ).content(R.string.delete_content)
                            .positiveText(R.string.delete_agree)
                            .negativeText(R.string.delete_disagree)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    try {
                                        new RESTApis(SettingsActivity.this).deleteAccount();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        TextView changePassword = (TextView)findViewById(R.id.changePassword);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "inApp" extra set to true tells ChangePassword it was opened from inside the
                // app.
                Intent intent = new Intent(SettingsActivity.this , ChangePassword.class);
                intent.putExtra("inApp",true);
                startActivity(intent);
            }
        });

        TextView contactUs = (TextView)findViewById(R.id.contactUs);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ContactUsActivity.class);
                startActivity(intent);
            }
        });

        // Legal pages open in an in-app web view with a primary-colour progress bar, each taking
        // its address from EnumsUtils; a failure logs and leaves the screen as is.
        TextView termsOfServices = (TextView)findViewById(R.id.tos);
        termsOfServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new FinestWebView.Builder(SettingsActivity.this).progressBarColor(getResources().getColor(R.color.zafaf_primary)).show(enumsUtils.getTermsofservices());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        TextView eula = (TextView) findViewById(R.id.eula);
        eula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new FinestWebView.Builder(SettingsActivity.this).progressBarColor(getResources().getColor(R.color.zafaf_primary)).show(enumsUtils.getEula());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The version label is a fixed string set here.
        TextView appversion = (TextView) findViewById(R.id.appversion);
        appversion.setText("App version: 2.77");


        TextView privacy = (TextView)findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new FinestWebView.Builder(SettingsActivity.this).progressBarColor(getResources().getColor(R.color.zafaf_primary)).show(enumsUtils.getPrivacypolicy());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Registration is paired with onStop, so events reach this activity only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters to match onStart; an event posted while the activity is stopped is not delivered
     * here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each cleanup step has its own try, so a failure in one still lets the rest run and the user
     * always reaches login. Preferences are wiped first, then the Facebook token and login are
     * cleared. NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
     * screen.
     */
    @Subscribe
    public void onAccountDeleted(AccountDeleted event){
        try{
            new PrefsUtils(SettingsActivity.this).deleteAll();
        }catch (Exception e){

        }

        try{
            AccessToken.setCurrentAccessToken(null);
        }catch (Exception e){

        }

        try{
            if(LoginManager.getInstance()!=null){
                LoginManager.getInstance().logOut();
            }
        }catch (Exception e){

        }

        Intent intent = new Intent(SettingsActivity.this, LoginSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
