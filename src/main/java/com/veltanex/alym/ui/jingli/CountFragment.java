/*
 * Shows two tabbed pages, MonthRankFragment and VisitCountFragment, in a ViewPager with a
 * PagerSlidingTabStrip above it. The views are found in onCreateView, and init runs from
 * onViewCreated to attach an OrderAdapter built on the child fragment manager. The adapter creates
 * each page fragment on first request and keeps it, and it takes the tab titles from two string
 * resources.
 */
package com.veltanex.alym.ui.jingli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.veltanex.alym.R;
import com.veltanex.alym.ui.BaseFragment;

public class CountFragment extends BaseFragment {
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, null);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	private void init() {
		// The child fragment manager is used because this fragment is itself a page inside
		// MainTabActivity's pager, and nested fragments must be managed by it.
		OrderAdapter adapter = new OrderAdapter(getChildFragmentManager());
		mViewPager.setAdapter(adapter);
		// A limit of 2 is more than the one neighbour two pages need, so both pages stay created
		// while the user switches tabs.
		mViewPager.setOffscreenPageLimit(2);
		// The strip reads the page count and titles from the pager's adapter, so it is attached
		// only after setAdapter.
		mIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
	}

	class OrderAdapter extends FragmentPagerAdapter {
		MonthRankFragment tab1Fragement;
		VisitCountFragment tab2Fragement;

		public OrderAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 returns the visit-count page.
			if (position == 0) {
				if (tab1Fragement == null) {
					tab1Fragement = new MonthRankFragment();
				}
				return tab1Fragement;
			} else {
				if (tab2Fragement == null) {
					tab2Fragement = new VisitCountFragment();
				}
				return tab2Fragement;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			int resId;
			switch (position) {
				case 0:
					resId = R.string.jl_tab_1;
					break;
				default:
					resId = R.string.jl_tab_2;
					break;
			}
			// Uses the outer fragment's activity, so titles are requested only while the fragment
			// is attached.
			return getActivity().getString(resId);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
