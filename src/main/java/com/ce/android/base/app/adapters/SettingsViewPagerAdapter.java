/*
 * Supplies a ViewPager2 with four settings pages, building a new fragment for each position it
 * asks for: 0 is general, 1 is address, 2 is payments and 3 is delete account.
 */
package com.ce.android.base.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ce.android.base.app.fragment.SettingsAddressFragment;
import com.ce.android.base.app.fragment.SettingsDeleteAccountFragment;
import com.ce.android.base.app.fragment.SettingsGeneralFragment;
import com.ce.android.base.app.fragment.SettingsPaymentsFragment;

public class SettingsViewPagerAdapter extends FragmentStateAdapter {

    public SettingsViewPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        if(position == 0) {
            fragment = new SettingsGeneralFragment();
        } else if(position == 1) {
            fragment = new SettingsAddressFragment();
        } else if(position == 2) {
            fragment = new SettingsPaymentsFragment();
        } else if(position == 3) {
            fragment = new SettingsDeleteAccountFragment();
        }
        // Any position outside 0 to 3 leaves fragment null. The pager only asks for positions
        // below getItemCount, so the count and these branches must change together.
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
