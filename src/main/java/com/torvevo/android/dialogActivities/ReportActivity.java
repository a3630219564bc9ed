/*
 * Reports another user, whose id and name arrive as intent extras. Checking a radio option shows
 * the free-text box only for "other", tints the chosen option red, and replaces the report
 * button's listener. That listener turns the current choice into a reason string and passes it to
 * RESTApis.report. The result comes back later as EventBus events: ReportAdded shows a toast and
 * CloseActivity finishes the screen. The activity is registered between onStart and onStop, so it
 * receives these events only while started.
 */
package com.torvevo.android.dialogActivities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.events.CloseActivity;
import com.torvevo.android.events.ReportAdded;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReportActivity extends AppCompatActivity {
    /**
     * otherId and hisName are sent with each report; reason is set again on every report click.
     */
    String otherId, hisName, reason, source;
    /**
     * Stays null until "other" is first checked; the try around its read turns that into an empty
     * reason.
     */
    EditText editText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dialog_report);

        try {
            Fonty.setFonts(this);
        } catch (Exception e) {

        }

        try {
            // A missing extra yields null rather than an exception.
            otherId = getIntent().getStringExtra("otherId");
            hisName = getIntent().getStringExtra("hisName");
            source = getIntent().getStringExtra("source");
        } catch (Exception e) {
            hisName = "";
        }

        ((TextView) findViewById(R.id.reportName)).setText(hisName);
        ((Button) findViewById(R.id.cancelReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the screen without sending anything.
                finish();
            }
        });

        final RadioGroup radioGroup = findViewById(R.id.reportRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Reads the group's current checked id, which matches the i passed in.
                if (radioGroup.getCheckedRadioButtonId() != R.id.other) {
                    ((LinearLayout) findViewById(R.id.otherReasonsLL)).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) findViewById(R.id.otherReasonsLL)).setVisibility(View.VISIBLE);
                    editText = findViewById(R.id.otherReasons);

                }
                // The option that was just checked.
                final RadioButton radio = findViewById(radioGroup.getCheckedRadioButtonId());
                radio.setButtonTintList(ContextCompat.getColorStateList(ReportActivity.this, android.R.color.holo_red_dark));
                radio.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                // Each option gets its own listener when first checked, so checking "spam" and
                // then "inappropriate" calls the spam listener with false and returns its colours
                // to the default.
                radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            radio.setButtonTintList(ContextCompat.getColorStateList(ReportActivity.this, android.R.color.holo_red_dark));
                            radio.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        } else {
                            radio.setButtonTintList(ContextCompat.getColorStateList(ReportActivity.this, android.R.color.primary_text_light));
                            radio.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                        }
                    }
                });
                // Until an option is checked this code sets no listener on the button. After that
                // it is replaced on every change, and it reads the checked id at click time, so
                // the latest choice is sent.
                findViewById(R.id.reportButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // An id not listed here leaves reason as it was after the last click,
                            // or null before any click.
                            switch (radioGroup.getCheckedRadioButtonId()) {
                                case R.id.inappropriate:
                                    reason = "Inappropriate Image";
                                    break;
                                case R.id.spam:
                                    reason = "Spam";
                                    break;
                                case R.id.other:
                                    try {
                                        // An empty box sends "" as the reason.
                                        reason = editText.getText().toString();
                                    } catch (Exception e) {
                                        reason = "";
                                    }
                                    break;
                            }

                            RESTApis restApis = new RESTApis(ReportActivity.this);
                            // The outcome is not returned here; it arrives through the subscribers
                            // below.
                            restApis.report(otherId, reason, hisName);
                        } catch (Exception e) {
                            // Any failure while building or sending the report is only logged, and
                            // the screen stays open.
                            Log.e("ExcpReport", e.getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onReportAdded(ReportAdded reportAdded) {
        // Only a successful report shows a toast; a failed one shows nothing here.
        if (reportAdded.added) {
            new ToastUtils(this).showToast(hisName + " has been reported successfully.");
        }
    }

    @Subscribe
    public void onCloseActivity(CloseActivity closeActivity) {
        Log.e("ra", "close");
        // The screen closes only when the event's flag is true.
        if (closeActivity.closeActivity) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops EventBus from throwing if the screen is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ra", "stop");
        // Pairs with the register in onStart, so events posted while the screen is stopped are not
        // delivered.
        EventBus.getDefault().unregister(this);
    }
}
