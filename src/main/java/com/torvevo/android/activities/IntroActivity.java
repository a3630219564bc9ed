/*
 * Shows a five-slide AppIntro walkthrough with skip and progress arrows, and the done button
 * hidden. Both the skip handler and the done handler open HomeActivity, save "firstTime" as true
 * and close the intro.
 */
package com.torvevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.utils.PrefsUtils;

public class IntroActivity extends AppIntro {
    PrefsUtils prefsUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any slide, because both button handlers write through it.
        prefsUtils = new PrefsUtils(this);

        try {
            Fonty.setFonts(this);
        }catch (Exception ignored){}
        // Every slide is built the same way: a title with its own color, a description in dark
        // grey, an image and a light grey background. The slides differ only in text, title color
        // and image.
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle("Get matched straight away");
        sliderPage1.setTitleColor(getResources().getColor(R.color.ssColor));
        sliderPage1.setDescription("Swipe up to Super Salam someone");
        sliderPage1.setDescColor(getResources().getColor(R.color.dark_grey));
        sliderPage1.setImageDrawable(R.drawable.screen1);
        sliderPage1.setBgColor(getResources().getColor(R.color.light_gray));

        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle("Swipe Right to Send Salaam");
        sliderPage2.setTitleColor(getResources().getColor(R.color.sColor));
        sliderPage2.setDescription("If you both swipe Salam on each other’s profile, it’ll be a match");
        sliderPage2.setDescColor(getResources().getColor(R.color.dark_grey));
        sliderPage2.setImageDrawable(R.drawable.screen2);
        sliderPage2.setBgColor(getResources().getColor(R.color.light_gray));


        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle("Swife Left to ignore Profiles");
        sliderPage3.setTitleColor(getResources().getColor(R.color.nColor));
        sliderPage3.setDescription("If you are not interested in the profile");
        sliderPage3.setDescColor(getResources().getColor(R.color.dark_grey));
        sliderPage3.setImageDrawable(R.drawable.screen3);
        sliderPage3.setBgColor(getResources().getColor(R.color.light_gray));


        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle("Boost Profile");
        sliderPage4.setTitleColor(getResources().getColor(R.color.bColor));
        sliderPage4.setDescription("To stand out from others by skipping the queue and get more matches");
        sliderPage4.setDescColor(getResources().getColor(R.color.dark_grey));
        sliderPage4.setImageDrawable(R.drawable.screen4);
        sliderPage4.setBgColor(getResources().getColor(R.color.light_gray));


        SliderPage sliderPage5 = new SliderPage();
        sliderPage5.setTitle("Undo Actions");
        sliderPage5.setTitleColor(getResources().getColor(R.color.uColor));
        sliderPage5.setDescription("Undo your last action");
        sliderPage5.setDescColor(getResources().getColor(R.color.dark_grey));
        sliderPage5.setImageDrawable(R.drawable.screen5);
        sliderPage5.setBgColor(getResources().getColor(R.color.light_gray));

        // The order of the addSlide calls is the order in which the slides are shown.
        addSlide(AppIntroFragment.newInstance(sliderPage1));
        addSlide(AppIntroFragment.newInstance(sliderPage2));
        addSlide(AppIntroFragment.newInstance(sliderPage3));
        addSlide(AppIntroFragment.newInstance(sliderPage4));

        addSlide(AppIntroFragment.newInstance(sliderPage5));
        // The bar and separator use the slide background color, so the bottom bar blends into the
        // slides.
        setBarColor(getResources().getColor(R.color.light_gray));
            setSeparatorColor(getResources().getColor(R.color.light_gray));
        showSkipButton(true);
        showDoneButton(false);
        // The first color is for the selected dot and the second is for the unselected dots.
        setIndicatorColor(getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        setNextArrowColor(getResources().getColor(R.color.black));
        setColorDoneText(getResources().getColor(R.color.black));
        setColorSkipButton(getResources().getColor(R.color.black));
        // Keeps the next arrow available. With showDoneButton(false) above, the done button stays
        // hidden.
        setProgressButtonEnabled(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // HomeActivity is started first, then the flag is saved, then this screen is finished.
        // Both the skip path and the done path follow the same order.
        startActivity(new Intent(IntroActivity.this, HomeActivity.class));
        // The "firstTime" key is set to true when the intro is left by skip or done.
        prefsUtils.saveToPrefs("firstTime", true);

        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        startActivity(new Intent(IntroActivity.this, HomeActivity.class));
        prefsUtils.saveToPrefs("firstTime", true);
        finish();
    }

}
