/*
 * Lock-screen style activity that shows a Glide-loaded background image under a pager from
 * LockScreenPagerAdapter. It opens on page 1, and swiping to page 0 closes it with no transition.
 * The back key does nothing, so the swipe is the way out this code provides.
 */
package com.dorletec.batteryrepairlife2018.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.adapter.LockScreenPagerAdapter;
import com.bumptech.glide.Glide;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LockScreenActivity extends AppCompatActivity {

    ImageView backgroundImage;
    ViewPager lockScreenPager;
    LockScreenPagerAdapter pagerAdapter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        backgroundImage = findViewById(R.id.iv_background);
        lockScreenPager = findViewById(R.id.view_pager_lock_screen);
        Glide.with(this).load(R.drawable.bg_lockscreen_2).into(backgroundImage);
        pagerAdapter = new LockScreenPagerAdapter(getSupportFragmentManager());
        lockScreenPager.setAdapter(pagerAdapter);
        // Starting on page 1 leaves page 0 to the left as the swipe target that closes the screen.
        lockScreenPager.setCurrentItem(1);
        lockScreenPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override public void finish() {
        super.finish();
        // Zero for both, so there is no enter or exit animation when the screen closes.
        overridePendingTransition(0, 0);
    }

    /**
     * Left empty so the back key cannot dismiss the screen.
     */
    @Override public void onBackPressed() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
