/*
 * Supplies the tutorial's pages to a ViewPager, each a TutorialFragment built from the image and
 * message at the same index of two parallel arrays.
 */
package com.lorvirio.WakeUpAlarm.viewpagerindicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvirio.WakeUpAlarm.R;

/**
 * The tutorial pages, one per colour that TutorialViewPager blends.
 */
public class TutorialFragmentAdapter extends FragmentPagerAdapter {
    /**
     * IMAGES and MESSAGES must keep the same length and order, since getCount counts IMAGES and
     * getItem indexes both arrays with one position.
     */
    private static final int[] IMAGES = {R.drawable.tutorial_page_welcome, R.drawable.tutorial_page_alarm_list,
            R.drawable.tutorial_page_games, R.drawable.tutorial_page_colors, R.drawable.tutorial_page_features};
    private static final int[] MESSAGES = {R.string.tutorial_msg_welcome, R.string.tutorial_msg_alarm_list,
            R.string.tutorial_msg_games, R.string.tutorial_msg_colors, R.string.tutorial_msg_features};

    public TutorialFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
        // position, so a kept page is reused rather than rebuilt.
        return TutorialFragment.newInstance(IMAGES[position], MESSAGES[position]);
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }
}
