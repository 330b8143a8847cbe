/*
 * Hosts the swipeable tutorial: a ViewPager backed by TutorialFragmentAdapter, a page indicator
 * bound to it, and skip and done buttons that both close the activity. One page-change listener
 * swaps which button is shown as the selected page changes. It also blends the background between
 * five fixed colors while the user swipes.
 */
package com.lorvirio.WakeUpAlarm.viewpagerindicator;

import android.animation.ArgbEvaluator;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorvirio.WakeUpAlarm.R;

public class TutorialViewPager extends FragmentActivity
{
    ViewPager mPager;
    PageIndicator mIndicator;

    TutorialFragmentAdapter mAdapter;

    Button mSkipButton;
    Button mDoneButton;

    FrameLayout mBackgroundLayout;
    ArgbEvaluator mArgbEvaluator;

    /**
     * Background color for each page, in page order; any page past the fifth keeps the last color.
     */
    Integer[] mColors;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.view_pager_tutorial);

        mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager());

        mColors = new Integer[5];
        mColors[0] = ContextCompat.getColor(getApplicationContext(), R.color.defaultCustomColor);
        mColors[1] = ContextCompat.getColor(getApplicationContext(), R.color.tutorial_alarm_list_expanded);
        mColors[2] = ContextCompat.getColor(getApplicationContext(), R.color.tutorial_asteroids_background);
        mColors[3] = ContextCompat.getColor(getApplicationContext(), R.color.tutorial_colors);
        mColors[4] = ContextCompat.getColor(getApplicationContext(), R.color.tutorial_features);

        mArgbEvaluator = new ArgbEvaluator();

        mPager = (ViewPager) super.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Only the last page shows Done; every other page shows Skip.
                if (position == mAdapter.getCount() - 1)
                {
                    mSkipButton.setVisibility(View.GONE);
                    mDoneButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    mSkipButton.setVisibility(View.VISIBLE);
                    mDoneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // positionOffset goes from 0 to 1 while moving from page position to position + 1,
                // so position 1 at offset 0.5 gives the color halfway between mColors[1] and
                // mColors[2]. The second bound keeps position + 1 inside the five-entry array.
                if ((position < mAdapter.getCount() - 1) && (position < mColors.length - 1))
                {
                    mBackgroundLayout.setBackgroundColor(
                            (Integer) mArgbEvaluator.evaluate(
                                    positionOffset,
                                    mColors[position],
                                    mColors[position + 1]));
                }
                else
                {
                    // On the last page, or past the end of the color list, the background stays at
                    // the final color.
                    mBackgroundLayout.setBackgroundColor(mColors[mColors.length - 1]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Nothing to do
            }
        });

        // The listener reads mBackgroundLayout and the buttons only when it runs, so they are
        // assigned here, after it is registered.
        mBackgroundLayout = (FrameLayout) super.findViewById(R.id.background_layout);

        mSkipButton = (Button) super.findViewById(R.id.tutorial_skip_button);
        mSkipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                finish();
            }
        });

        mDoneButton = (Button) super.findViewById(R.id.tutorial_done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                finish();
            }
        });

        // The cast needs the view with id indicator to be a CirclePageIndicator; it is bound last,
        // once the pager already has its adapter.
        mIndicator = (CirclePageIndicator) super.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }
}
