/*
 * Sets up the phone app's two-page pager, the location helper and in-app billing. Page 0 is the
 * settings fragment and page 1 the marketing fragment, and showMarketingTab jumps straight to page
 * 1. The billing helper lives in a static field so other classes can reach it. When its setup
 * finishes, whatever the result, the "UPDATE_PREMIUM_FIELDS" broadcast tells listeners to refresh
 * their premium state.
 */
package com.ixmelia.richface.rolling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.ixmelia.richface.rolling.R;
import com.ixmelia.richface.rolling.fragment.MainFragment;
import com.ixmelia.richface.rolling.fragment.MarketingFragment;
import com.ixmelia.richface.rolling.location.LocationUtil;
import com.ixmelia.richface.rolling.util.IabHelper;
import com.ixmelia.richface.rolling.util.IabResult;

/**
 * The phone app: the settings tab and the marketing tab. Billing is set up here; when it is ready
 * the settings update their premium fields.
 */
public class MainActivity extends FragmentActivity {
    public static final boolean DEBUG = false;
    private static final String TAG = "MainActivity";
    /**
     * Reassigned on every onCreate, so it always refers to the helper built by the most recent
     * activity instance.
     */
    public static IabHelper mHelper;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LocationUtil.init(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns a new fragment on each call. FragmentPagerAdapter keeps the fragments it
                // has made, so this runs only for a page that has none yet. Any position other
                // than 0 gets the marketing page.
                return position == 0 ? new MainFragment() : new MarketingFragment();
            }

            @Override
            public int getCount() {
                // Must agree with getItem and getPageTitle, which handle exactly positions 0 and
                // 1.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.settings_tab : R.string.marketing_tab);
            }
        });

        mHelper = new IabHelper(this);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Billing setup finished: " + result);
                // Sent on both success and failure, and the result is only logged, so receivers
                // cannot tell from the broadcast alone whether billing setup worked.
                sendBroadcast(new Intent("UPDATE_PREMIUM_FIELDS"));
            }
        });
    }

    public void showMarketingTab() {
        // Index 1 is the marketing page, as chosen in getItem.
        viewPager.setCurrentItem(1);
    }
}
