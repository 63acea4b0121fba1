/*
 * Hosts a two-page child pager with a sliding tab strip above it. The pager, adapter and strip are
 * wired up again on every onResume, which also resets the view to the first page.
 */
package com.veltanex.alym.ui.yedai;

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

public class MainWorkFragment extends BaseFragment {

	private ViewPager mViewPager;// 订单
	private PagerSlidingTabStrip mIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the view is returned and attached by the fragment framework.
		View root = inflater.inflate(R.layout.fragment_tabs, null);
		mViewPager = (ViewPager) root.findViewById(R.id.pager);
		mIndicator = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this fragment always shows the first sub-tab
		// again.
		init();
	}

	private void init() {
		// Uses the child fragment manager because these pages are nested inside this fragment.
		OrderAdapter orderAdapter = new OrderAdapter(getChildFragmentManager());
		mViewPager.setAdapter(orderAdapter);
		// The tab strip reads the page count and titles from the pager's adapter, so the adapter
		// is set first.
		mIndicator.setViewPager(mViewPager);
		mViewPager.setOffscreenPageLimit(2);// 至少有2页Fragement一起加载，防止频繁onCreate
		mViewPager.setCurrentItem(0);
	}

	class OrderAdapter extends FragmentPagerAdapter {

		NoVisitFragment tab1Fragement;// 未开始
		VisitFragment tab2Fragement;// 已拜访

		public OrderAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				if (tab1Fragement == null)
					tab1Fragement = new NoVisitFragment();
				fragment = tab1Fragement;
			} else {
				if (tab2Fragement == null)
					tab2Fragement = new VisitFragment();
				fragment = tab2Fragement;
			}

			return fragment;
		}

		@Override
		 public CharSequence getPageTitle(int position) {
			// Position 0 gets the first title and every other position gets the second, which
			// matches getItem's split.
			int resId;
			switch (position) {
			case 0:
				resId = R.string.work_tab_1;
				break;
			default:
				resId = R.string.work_tab_2;
				break;
			}
			return getActivity().getString(resId);
		 }

		@Override
		public int getCount() {

			return 2;
		}

	}
}
