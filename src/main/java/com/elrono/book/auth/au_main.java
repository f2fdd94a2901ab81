/*
 * Inflates the auth container layout and stores its toolbar and progress bar in static PageList
 * fields. It then installs that toolbar as the action bar of PageList.mainActivity.
 */
package com.elrono.book.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elrono.book.R;
import com.elrono.book.global.PageList;

public class au_main extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.au_fragment, container, false);
		PageList.toolbar = (Toolbar) rootView.findViewById(R.id.my_toolbar_auth);
		// PageList.mainActivity must already be set before this view is created, or this call
		// fails.
		PageList.mainActivity.setSupportActionBar(PageList.toolbar);
		PageList.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_auth);

		return rootView;
	}

}
