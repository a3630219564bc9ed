/*
 * Displays one package as a title, a description and an image in its own fragment. Values travel
 * from the three-argument constructor to onCreateView through the arguments bundle, and an absent
 * value shows as empty text with no image loaded.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows one package's title, description and image. The values are kept in the arguments, so an
 * instance the framework recreates through the empty constructor shows them too.
 */
@SuppressLint("ValidFragment") public class PremiumAccountFragment extends Fragment {
    public PremiumAccountFragment() {

    }
    @SuppressLint("ValidFragment")
    public PremiumAccountFragment(String premiumAccount, String premiumAccountDesc, String packageUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("premiumAccount", premiumAccount);
        arguments.putString("premiumAccountDesc", premiumAccountDesc);
        arguments.putString("packageUrl", packageUrl);
        setArguments(arguments);
    }

    /**
     * These stay empty when there are no arguments, as with the empty constructor, so the views
     * show blank text.
     */
    String premiumAccount = "";
    String premiumAccountDesc = "";
    String packageUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.premium_account, container, false);
        if (getArguments() != null) {
            // The empty default also covers a key stored as null, so these fields are never null.
            premiumAccount = getArguments().getString("premiumAccount", "");
            premiumAccountDesc = getArguments().getString("premiumAccountDesc", "");
            packageUrl = getArguments().getString("packageUrl", "");
        }
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception ex) {
        }
        ((TextView) root.findViewById(R.id.premium_account)).setText(premiumAccount);

        ((TextView) root.findViewById(R.id.premium_account_desc)).setText(premiumAccountDesc);
        try {

            // Picasso rejects an empty path, so no load starts without a URL, and the view keeps
            // the image from its layout.
            if (!packageUrl.isEmpty())
                Picasso.get().load(packageUrl).into((CircleImageView) root.findViewById(R.id.packageImage));
        } catch (NullPointerException ex) {
        }
        return root;
    }
}
