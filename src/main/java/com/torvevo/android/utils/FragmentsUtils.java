/*
 * Replaces the fragment in a container view of the hosting activity, with variants for creation by
 * class name, custom animations, state-loss commits and a toolbar swap. Every method casts context
 * to AppCompatActivity, so it must be one. Each method clears the action bar title before the
 * transaction. Only switchFragmentwithToolbar adds the change to the back stack.
 */
package com.torvevo.android.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.torvevo.android.R;
import com.torvevo.android.activities.RegisterationActivity;

public class FragmentsUtils {

    Context context;

    public FragmentsUtils(Context context) {
        this.context = context;
    }

    /**
     * Creates the fragment by class name: the given name is appended to the app package name plus
     * ".fragments.". With package p and the name "HomeFragment", the class
     * p.fragments.HomeFragment must exist, or instantiation throws.
     */
    public void switchFragment(int layoutId, String TAG, String replacingFragment) {
        if (((AppCompatActivity) context).getSupportActionBar() != null)
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
        Log.e("Fragment", context.getPackageName() + ".fragments." + replacingFragment);
        ((AppCompatActivity) context).getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right)
                .replace(layoutId, Fragment.instantiate(context, context.getPackageName() + ".fragments." + replacingFragment))
                .commit();
    }


    /**
     * in and out animate the entering and leaving fragments; both pop animations are set to 0,
     * meaning none.
     */
    public void switchFragmentwithAnim(int layoutId, String TAG, Fragment replacingFragment, int in, int out) {
        if (((AppCompatActivity) context).getSupportActionBar() != null)
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
        Log.e("Fragment", context.getPackageName() + ".fragments." + replacingFragment);
        ((AppCompatActivity) context).getFragmentManager().beginTransaction().setCustomAnimations(in, out, 0, 0)
                .replace(layoutId, replacingFragment)
                .commit();
    }

    /**
     * commitAllowingStateLoss lets this run after the activity has saved its state, where commit
     * would throw; the cost is that the change can be lost if the activity is recreated.
     */
    public void switchFragment(int layoutId, String TAG, Fragment replacingFragment) {
        if (((AppCompatActivity) context).getSupportActionBar() != null)
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
        Log.e("Fragment", context.getPackageName() + ".fragments." + replacingFragment);
        ((AppCompatActivity) context).getFragmentManager().beginTransaction()
                .replace(layoutId, replacingFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Stores currentItem in RegisterationActivity's static field, hides the toolbarID view, shows
     * frameID and installs it as the support action bar, so frameID must refer to a Toolbar. The
     * transaction goes on the back stack under the fragment's class name, so Back restores the
     * previous fragment.
     */
    public void switchFragmentwithToolbar(int layoutId, int currentItem, Fragment fragment, int toolbarID, int frameID, boolean animSlideUp) {
        RegisterationActivity.currentItem = currentItem;
        FragmentManager fragmentManager = ((AppCompatActivity) context).getFragmentManager();
        Log.e("fragmentId", fragment.getClass().getCanonicalName());
        ((AppCompatActivity) context).findViewById(toolbarID).setVisibility(View.GONE);
        ((AppCompatActivity) context).findViewById(frameID).setVisibility(View.VISIBLE);
        ((AppCompatActivity) context).setSupportActionBar((Toolbar) ((AppCompatActivity) context).findViewById(frameID));
        ((AppCompatActivity) context).getSupportActionBar().setTitle("");
        Log.e("Zafaf", context.getPackageName() + ".fragments." + fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.replace(layoutId, fragment);
        transaction.commit();
    }
}
