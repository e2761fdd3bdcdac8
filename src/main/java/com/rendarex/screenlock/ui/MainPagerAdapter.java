/*
 * Supplies the three pages of a view pager and converts between bottom-navigation item ids and
 * page positions, so selecting an item can pick a page and a swipe can mark the matching item;
 * both static mappings and getItem keep one position order.
 */
package com.rendarex.screenlock.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rendarex.screenlock.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Positions run home 0, settings 1, info 2. This mapping, positionToNavId and getItem(int) must
     * agree, and -1 marks an unknown id.
     */
    public static int navIdToPosition(int id) {
        switch (id) {
            case R.id.navigation_home:
                return 0;
            case R.id.navigation_info:
                return 2;
            case R.id.navigation_settings:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Inverse of navIdToPosition: position 1 gives navigation_settings, which maps back to 1, and
     * any position outside 0 to 2 gives -1.
     */
    public static int positionToNavId(int position) {
        switch (position) {
            case 0:
                return R.id.navigation_home;
            case 1:
                return R.id.navigation_settings;
            case 2:
                return R.id.navigation_info;
            default:
                return -1;
        }
    }

    @Override
    public Fragment getItem(int activePage) {
        // A fresh fragment is built on each call, and positions outside 0 to 2 give null.
        switch (activePage) {
            case 0:
                return new HomeFragment();
            case 1:
                return new SettingsFragment();
            case 2:
                return new InfoFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem(int). A larger count would reach its null default.
        return 3;
    }
}
