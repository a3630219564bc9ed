package com.torvevo.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;

/**
 * Full-screen page for one image URL. The URL is kept in the arguments, so a fragment the
 * framework recreates through the empty constructor shows the same image.
 */
public class ImageFragment extends Fragment {

    String url;

    public ImageFragment() {
    }

    public ImageFragment(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_full_screen_image, container, false);
        url = getArguments().getString("url");
        try {
            Fonty.setFonts((ViewGroup) view);
        } catch (Exception ignored) {
        }
        // Picasso loads asynchronously, so the view is returned before the image arrives.
        Picasso.get().load(url).into((ImageView) view.findViewById(R.id.fullscreen_image));
        return view;
    }
}
