/*
 * Shows a fragment that sets the activity title to the app name and inflates its layout without
 * attaching it to the container.
 */
package com.ce.android.brand.mahanafresh;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomeChildFragment extends Fragment {
	public HomeChildFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needs the fragment attached, since getActivity is used here.
		getActivity().setTitle(getString(R.string.app_name));
		return inflater.inflate(R.layout.fragment_home_child,
				container, false);
	}
}
