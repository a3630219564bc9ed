/*
 * Shows an album's photos full screen in a ViewPager with a "current / total" counter. The album
 * is parsed once from the "album" extra, and the pager, the counter and the adapter all read that
 * one array. The adapter follows the PagerAdapter update cycle. instantiateItem and destroyItem
 * only queue fragment adds and removes on one transaction opened when first needed, and
 * finishUpdate commits and runs it.
 */
package com.torvevo.android.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.fragments.ImageFragment;

import org.json.JSONArray;

/**
 * The photos of an album (the JSON array string extra "album" of image URLs) full screen, one
 * ImageFragment per page of a ViewPager.
 */
public class PreviewImageActivity extends AppCompatActivity {
    JSONArray album = new JSONArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_preview_image);
        try {
            Fonty.setFonts(this);
        } catch (Exception ignored) {
        }
        try {
            // Any failure, such as a missing or malformed extra, leaves the empty array from the
            // field, so the pager has no pages and the counter stays blank.
            album = new JSONArray(getIntent().getStringExtra("album"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TextView imageCount = (TextView) findViewById(R.id.imageCount);
        ViewPager viewPager = (ViewPager) findViewById(R.id.previewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // The listener below only updates on page changes, so the first page's counter is set
        // here; with 3 photos it reads "1 / 3", and moving to position 2 later shows "3 / 3".
        imageCount.setText(album.length() > 0 ? "1 / " + album.length() : "");
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                imageCount.setText((position + 1) + " / " + album.length());
            }
        });
    }

    /**
     * ImageFragment is a framework Fragment, so its pages are added and removed here through the
     * framework FragmentManager, one transaction per ViewPager update.
     */
    class ImagePagerAdapter extends PagerAdapter {
        /**
         * Pending transaction of the current update cycle, null between cycles.
         */
        FragmentTransaction transaction;

        @Override
        public int getCount() {
            return album.length();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null)
                transaction = getFragmentManager().beginTransaction();
            Fragment fragment = new ImageFragment(album.optString(position));
            // Added under the pager's own container id, so the fragment's view becomes a child of
            // the pager.
            transaction.add(container.getId(), fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null)
                transaction = getFragmentManager().beginTransaction();
            transaction.remove((Fragment) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                // Cleared so that the next update cycle opens a fresh transaction.
                transaction = null;
                // Running the commit now gives each new fragment its view before the pager matches
                // its children through isViewFromObject.
                getFragmentManager().executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches when the view is the very root view of that fragment.
            return ((Fragment) object).getView() == view;
        }
    }
}
