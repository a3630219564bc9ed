/*
 * Portrait dialog with one text field and two buttons: cancel closes it, and send either toasts a
 * warning or sends the text, confirms with a toast and closes. Nothing is kept between taps; the
 * text is read fresh from the field each time send is pressed.
 */
package com.torvevo.android.dialogActivities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.ToastUtils;

/**
 * Dialog for writing to the app's team. The message goes out through RESTApis.contactUs; an empty
 * one is refused.
 */
public class ContactUsActivity extends AppCompatActivity {
    /**
     * Set in onCreate before either listener is attached, so the send handler can always read it.
     */
    EditText message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dialog_contact_us);
        // Any exception from Fonty is dropped, so the dialog still opens with the layout's own
        // fonts.
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {

        }
        message = findViewById(R.id.contactMessage);
        findViewById(R.id.cancelContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.sendContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a message of only spaces count as empty, and "  hi  " is sent as
                // "hi".
                String text = message.getText().toString().trim();
                if (text.equals("")) {
                    new ToastUtils(ContactUsActivity.this).showToast("Message cannot be empty.");
                } else {
                    // contactUs reports no result, so the confirmation follows the send.
                    new RESTApis(ContactUsActivity.this).contactUs(text);
                    new ToastUtils(ContactUsActivity.this).showToast("Thank you, your message has been sent.");
                    // Closing here means a second tap on send cannot resend the same text from
                    // this dialog.
                    finish();
                }
            }
        });
    }
}
