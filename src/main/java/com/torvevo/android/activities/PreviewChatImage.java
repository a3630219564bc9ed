/*
 * Shows one chat image full screen in portrait. Picasso loads it from the "chatImage" string extra
 * of the launching intent.
 */
package com.torvevo.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;

public class PreviewChatImage extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_preview_chat_image);
        try {
            Fonty.setFonts(this);
        }catch (Exception ignored){}
        // The extra is read once in onCreate. The caller must put the image location under the
        // "chatImage" key.
        Picasso.get().load(getIntent().getStringExtra("chatImage")).into(((ImageView)findViewById(R.id.chatImage)));
    }
}
