/*
 * Shows one feature page: a Picasso-loaded image from a URL, a title tinted with a hex colour, and
 * a description. The four-argument constructor puts the values into the argument bundle, and
 * onCreateView reads them back. A fragment the framework recreates through the empty constructor
 * therefore shows the same content.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;

/**
 * The lint warning about a fragment with a non-default constructor is suppressed, because the
 * values are passed through arguments rather than constructor state.
 */
@SuppressLint("ValidFragment")
public class FeatureSetFragment extends Fragment {

    String featureImage, featureTitle, featureDescription, featureColor;

    /**
     * The framework recreates fragments through this constructor; the four values then come from
     * the arguments.
     */
    public FeatureSetFragment() {

    }

    public FeatureSetFragment(String featureImage, String featureTitle, String featureDescription, String featureColor) {
        // These keys must match the ones read back in onCreateView.
        Bundle arguments = new Bundle();
        arguments.putString("featureImage", featureImage);
        arguments.putString("featureTitle", featureTitle);
        arguments.putString("featureDescription", featureDescription);
        arguments.putString("featureColor", featureColor);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_feature_set, container, false);
        // Without arguments, all four fields stay null.
        if (getArguments() != null) {
            featureImage = getArguments().getString("featureImage");
            featureTitle = getArguments().getString("featureTitle");
            featureDescription = getArguments().getString("featureDescription");
            featureColor = getArguments().getString("featureColor");
        }
        // API 23 and above draw this page in a hardware layer, and older versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        try {
            Fonty.setFonts(v);
        } catch (Exception ignored) {
        }
        Picasso.get().load(featureImage).into((ImageView) (v.findViewById(R.id.featureImage)));
        ((TextView) (v.findViewById(R.id.featureTitle))).setText(featureTitle);
        // The colour is stored without its leading hash, so "FF5722" becomes "#FF5722". A null or
        // malformed value makes parseColor throw, and the title keeps its default colour.
        try {
            ((TextView) (v.findViewById(R.id.featureTitle))).setTextColor(Color.parseColor("#" + featureColor));
        } catch (Exception ignored) {
        }
        ((TextView) (v.findViewById(R.id.featureDescription))).setText(featureDescription);
        return v;
    }
}
