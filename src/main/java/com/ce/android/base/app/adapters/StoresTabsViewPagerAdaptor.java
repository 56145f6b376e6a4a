/*
 * Supplies the two pages of a store ViewPager: a store list at position 0 and a store map at
 * position 1. setData has to run before pages are created, because getItem copies the stored flags
 * and mode into each new fragment's arguments and hands it the listener. The last map fragment
 * built is kept so callers can reach it through getMapFragmentInstance.
 */
package com.ce.android.base.app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ce.android.base.app.fragment.StoreListFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.StroresMapFragment;

public class StoresTabsViewPagerAdaptor extends FragmentStatePagerAdapter {
    private boolean isCatering;
    private boolean isComingFromMenuDrawer;
    private boolean isMenuBrowsing;

    private StoresTabFragment.StoresFragmentMode storesFragmentMode;

    private StoresTabFragment.LocationStoreListener locationStoreListener;
    /**
     * Null until getItem builds the map page, and replaced whenever the pager creates that page
     * again.
     */
    private StroresMapFragment mapFragment;

    public StoresTabsViewPagerAdaptor(FragmentManager fm) {
        // With this behaviour only the page on screen reaches the resumed state; neighbouring
        // pages stay started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            Bundle b = new Bundle();
            b.putSerializable("store_fragment_mode_type", storesFragmentMode);
            // Only the list page gets the menu-drawer flag; the map page's arguments leave it out.
            b.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
            b.putBoolean("is_catering", isCatering);
            b.putBoolean("is_menu_browsing", isMenuBrowsing);
            StoreListFragment listFragment = new StoreListFragment();
            listFragment.setLocationStoreListener(locationStoreListener);
            listFragment.setArguments(b);
            return listFragment;
        } else {
            Bundle b = new Bundle();
            b.putSerializable("store_fragment_mode_type", storesFragmentMode);
            b.putBoolean("is_catering", isCatering);
            b.putBoolean("is_menu_browsing", isMenuBrowsing);
            mapFragment = new StroresMapFragment();
            mapFragment.setLocationStoreListener(locationStoreListener);
            mapFragment.setArguments(b);
            return mapFragment;
        }
    }

    public void setData(boolean isCatering,
                        boolean isMenuBrowsing,
                        boolean isComingFromMenuDrawer,
                        StoresTabFragment.StoresFragmentMode storesFragmentMode,
                        StoresTabFragment.LocationStoreListener locationStoreListener) {
        this.isCatering = isCatering;
        this.isMenuBrowsing = isMenuBrowsing;
        this.isComingFromMenuDrawer = isComingFromMenuDrawer;
        this.storesFragmentMode = storesFragmentMode;
        this.locationStoreListener = locationStoreListener;
    }

    /**
     * Returns null if the map page has not been created yet.
     */
    public StroresMapFragment getMapFragmentInstance() {
        return mapFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
