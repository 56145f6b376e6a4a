/*
 * Hosts the settings pages in a ViewPager2 driven by a TabLayout. The tab views are replaced with
 * styled text views. Selecting a tab moves the pager and recolors the tab. A page change selects
 * the matching tab, keeping both in step. If a config listener was set before the view is built,
 * the host's config button is enabled when the view is created.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.SettingsViewPagerAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

public class SettingsFragment extends Fragment {

	private TabLayout tabLayout = null;
	/**
	 * Must be set through setListener before onCreateView, or the config button is not enabled.
	 */
	private FragmentHostActivity.ConfigSettingEnableListener configEnableListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View settingsView = inflater.inflate(R.layout.fragment_settings, container, false);

		//enable the config button in when settings is called
		if (configEnableListener != null) {
			configEnableListener.enableConfigButton();
		}
		
		final ViewPager2 viewPager = settingsView.findViewById(R.id.view_pager_settings);
		tabLayout = settingsView.findViewById(R.id.tablayout_settigns);
		// Styles only the tabs the inflated layout already contains; the loop adds no tabs.
		changeTabFontStyle(tabLayout);

		// The pages are child fragments, tied to this fragment's lifecycle.
		viewPager.setAdapter(new SettingsViewPagerAdapter(getChildFragmentManager(), getLifecycle()));
		// Swiping is off, so page changes come from tab selection.
		viewPager.setUserInputEnabled(false);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				tabTextStyleChange(tab, true);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				tabTextStyleChange(tab, false);

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				tabTextStyleChange(tab, true);
			}
		});

		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab in step if the page is changed by code rather than by a tab tap.
				tabLayout.selectTab(tabLayout.getTabAt(position));
			}
		});
		return settingsView;
	}

	private void tabTextStyleChange(TabLayout.Tab tab, boolean isSelected) {
		// Tabs without a custom view are skipped.
		TextView tabText = (TextView) tab.getCustomView();
		if (tabText != null) {
			if (isSelected) {
				CommonUtils.setTextViewStyle(getActivity(), tabText, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
				tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_selected_color));
				tabLayout.getTabAt(tab.getPosition()).setCustomView(tabText);
			} else {
				CommonUtils.setTextViewStyle(getActivity(), tabText, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
				tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_deselected_color));
				tabLayout.getTabAt(tab.getPosition()).setCustomView(tabText);
			}
		}
	}

	private void changeTabFontStyle(TabLayout tabLayout) {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			// Each tab gets a new text view in the deselected color, uppercased when the brand
			// asks for it.
			TextView tabText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);
			// set text uppercase
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabTextUpperCase())
				tabText.setAllCaps(true);
			CommonUtils.setTextViewStyle(getActivity(), tabText, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
			tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_deselected_color));
			Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabText);
		}
	}

	public void setListener(FragmentHostActivity.ConfigSettingEnableListener configEnableListener) {
		this.configEnableListener = configEnableListener;
	}
}
