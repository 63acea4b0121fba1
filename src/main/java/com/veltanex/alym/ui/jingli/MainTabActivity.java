/*
 * Main screen with three pages in a TabViewPager: the check-record list, the count tabs and the
 * user centre. A RadioGroup drives navigation: each checked button moves the pager, sets the
 * action-bar title and focusIndex, and rebuilds the options menu. The scan item appears only on
 * the first tab and opens CaptureActivity. Each page change tells the shown BaseFragment it was
 * selected. Back must be pressed twice within 1500 ms to leave, and location updates and analytics
 * run only between onResume and onPause.
 */
package com.veltanex.alym.ui.jingli;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veltanex.alym.R;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseFragment;
import com.veltanex.alym.ui.BaseFragmentActivity;
import com.veltanex.alym.ui.views.TabViewPager;
import com.veltanex.android.decoder.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

public class MainTabActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * The scan item is added without an id, so this title string is what identifies it in
	 * onOptionsItemSelected.
	 */
	private static String MENU_ITEM_SCAN = "scan";
	private TabViewPager mViewPager;
	private MainFragmentAdapter adapter;
	/**
	 * Starts at 0, which matches the first radio button being checked in onCreate.
	 */
	int focusIndex;
	/**
	 * Set by the first back press and cleared by mCancelExitHandler once 1500 ms have passed
	 * without another press.
	 */
	private boolean mToExitYcard = false;
	private static final int MSG_EXIT = 1;
	private Toast mExitToast;
	/**
	 * Created on the main thread, so the reset message runs on the UI thread, where onBackPressed
	 * reads the flag.
	 */
	private Handler mCancelExitHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == MSG_EXIT) {
					mToExitYcard = false;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_fragment);

		mViewPager = (TabViewPager) findViewById(R.id.pager);
		adapter = new MainFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		getActionBarMessage().setDisplayShowHomeEnabled(false);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio_group);
		// The listener is set before tab1 is checked, so that check runs onCheckedChanged and sets
		// the first page, title and focusIndex through the same path as a user tap.
		radioGroup.setOnCheckedChangeListener(this);

		RadioButton tab1 = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton tab2 = (RadioButton) findViewById(R.id.radio_button1);
		RadioButton tab3 = (RadioButton) findViewById(R.id.radio_button2);

		tab1.setChecked(true);

		tab1.setText(getString(R.string.jl_str_tab1_title));
		tab2.setText(getString(R.string.jl_str_tab2_title));
		tab3.setText(getString(R.string.main_str_tab3));
		Drawable drawableTop1 = getResources().getDrawable(R.drawable.jl_tabbar_icon1_s);
		tab1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop1, null, null);
		Drawable drawableTop2 = getResources().getDrawable(R.drawable.jl_tabbar_icon2_s);
		tab2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop2, null, null);
		Drawable drawableTop3 = getResources().getDrawable(R.drawable.yd_tabbar_icon3_s);
		tab3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop3, null, null);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// instantiateItem returns the fragment the FragmentManager holds for that position
				// (after a recreation, the restored one), so the page now shown is the one told it
				// was selected; getItem would build a new, unattached one there.
				((BaseFragment) adapter.instantiateItem(mViewPager, position)).onFragmentSelected();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location starts here and stops in onPause, so it runs only while the screen is in the
		// foreground.
		MapLocationProxy.getInstance().startLocation(getActivity());
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 暂停定位
		MapLocationProxy.getInstance().stopLocation();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Clearing the pending reset restarts the 1500 ms window on each press.
		mCancelExitHandler.removeMessages(MSG_EXIT);
		// For example, a press at 0 s arms the flag and a press at 1.0 s exits; if the second
		// press comes at 2.0 s, the handler has already cleared the flag, so it arms again and
		// shows the toast.
		if (this.mToExitYcard) {
			super.onBackPressed();
		} else {
			this.mToExitYcard = true;
			mCancelExitHandler.sendEmptyMessageDelayed(MSG_EXIT, 1500);
			// The toast is built once and reused, so repeated presses show one toast instead of
			// stacking new ones.
			if (mExitToast == null) {
				mExitToast = Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT);
			}
			mExitToast.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu is rebuilt on every tab change by invalidateOptionsMenu, so the scan item shows
		// only while focusIndex is 0.
		if (focusIndex == 0) {
			menu
					.add(MENU_ITEM_SCAN)
					.setIcon(R.drawable.menu_scan)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		if (item.getTitle().equals(MENU_ITEM_SCAN)) {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			// The scanner receives "JL" under the "value" extra.
			intent.putExtra("value", "JL");
			UiUtils.startActivity(this, intent);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_button0:
				mViewPager.setCurrentItem(0);
				setActionBarTitle(R.string.jl_str_tab1_bar_title);
				focusIndex = 0;
				break;
			case R.id.radio_button1:
				mViewPager.setCurrentItem(1);
				setActionBarTitle(R.string.jl_str_tab2_title);
				focusIndex = 1;
				break;
			case R.id.radio_button2:
				mViewPager.setCurrentItem(2);
				setActionBarTitle(R.string.main_str_tab3_title);
				focusIndex = 2;
				break;
		}
		// Forces onCreateOptionsMenu to run again, so the scan item matches the newly selected
		// tab.
		invalidateOptionsMenu();
	}

	class MainFragmentAdapter extends FragmentPagerAdapter {
		CheckRecordFragment tab1Fragement;
		CountFragment tab2Fragement;
		UserCenterFragment tab3Fragement;

		public MainFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int position) {
			// Instances are cached, so each position is built once per adapter.
			if (position == 0) {
				if (tab1Fragement == null) {
					tab1Fragement = new CheckRecordFragment();
				}
				return tab1Fragement;
			} else if (position == 1) {
				if (tab2Fragement == null) {
					tab2Fragement = new CountFragment();
				}
				return tab2Fragement;
			} else {
				if (tab3Fragement == null) {
					tab3Fragement = new UserCenterFragment();
				}
				return tab3Fragement;
			}
		}

		@Override
		public int getCount() {
			// Three pages, one for each radio button that onCheckedChanged maps to positions 0 to
			// 2.
			return 3;
		}
	}
}
