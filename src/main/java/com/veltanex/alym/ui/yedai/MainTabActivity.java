/*
 * Shows three tabbed pages in a pager that a radio group drives, and keeps the action bar and
 * options menu in step with the chosen tab. Checking a tab moves the pager, sets the title and
 * focusIndex, then rebuilds the menu, which has the scan item only on the first tab. Location
 * updates start in onCreate and onResume and stop in onPause, next to the analytics page tracking.
 * Back exits only on a second press within 1500 ms; the first press sets mToExitYcard and
 * schedules a message that clears it.
 */
package com.veltanex.alym.ui.yedai;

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

	private TabViewPager mViewPager;
	private MainFragmentAdapter adapter;
	/**
	 * Written only in onCheckedChanged and read in onCreateOptionsMenu; its default of 0 matches
	 * tab1 being checked at start.
	 */
	private int focusIndex;
	
	/**
	 * The scan item is created with this string as its title, and onOptionsItemSelected matches
	 * clicks by comparing titles, so both sides depend on this one value.
	 */
	private static String MENU_ITEM_SCAN = "scan";

	/**
	 * Set by the first back press and cleared by mCancelExitHandler 1500 ms later; a back press
	 * while it is true exits.
	 */
	private boolean mToExitYcard = false;

	private static final int MSG_EXIT = 1;
	private Toast mExitToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);

		mViewPager = (TabViewPager) findViewById(R.id.pager);
		adapter = new MainFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// With three pages and a limit of 3, every tab fragment stays alive once it has been
		// created.
		mViewPager.setOffscreenPageLimit(3);// 至少有3个Fragement一起加载，防止频繁onCreate

		getActionBarMessage().setDisplayShowHomeEnabled(false);

		RadioGroup rg = (RadioGroup) findViewById(R.id.main_radio_group);
		// The listener is registered before tab1 is checked, so that check goes through
		// onCheckedChanged and selects page 0 and the first title.
		rg.setOnCheckedChangeListener(this);
		RadioButton tab1 = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton tab2 = (RadioButton) findViewById(R.id.radio_button1);
		RadioButton tab3 = (RadioButton) findViewById(R.id.radio_button2);
		tab1.setChecked(true);
		tab1.setText(getString(R.string.yedai_str_tab1));
		tab2.setText(getString(R.string.yedai_str_tab2));
		tab3.setText(getString(R.string.main_str_tab3));
		Drawable drawable1 = getResources().getDrawable(R.drawable.yd_tabbar_icon1_s);
		tab1.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
		Drawable drawable2 = getResources().getDrawable(R.drawable.yd_tabbar_icon2_s);
		tab2.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
		Drawable drawable3 = getResources().getDrawable(R.drawable.yd_tabbar_icon3_s);
		tab3.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);

		MapLocationProxy.getInstance().startLocation(mContext);// 开始定位
		onPageChangeListener(mViewPager);
	}

	/**
	 * viewpager滑动页切换监听
	 * 
	 * @param viewPager
	 */
	private void onPageChangeListener(TabViewPager viewPager) {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The adapter caches one fragment per position, so this notifies the same instance
				// that the pager shows.
				adapter.getItem(position).onFragmentSelected();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Started here and in onCreate; it is always paired with stopLocation in onPause.
		MapLocationProxy.getInstance().startLocation(getActivity());// 开始定位
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapLocationProxy.getInstance().stopLocation();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Cancels any pending clear, so a press inside the window exits, and a press after the
		// window starts a fresh 1500 ms timer.
		mCancelExitHandler.removeMessages(MSG_EXIT);
		if (mToExitYcard) {
			super.onBackPressed();
		} else {
			mToExitYcard = true;
			// Example: a press at 0 ms sets the flag and the clear is due at 1500 ms; a second
			// press at 1000 ms exits, but one at 2000 ms only shows the toast again.
			mCancelExitHandler.sendEmptyMessageDelayed(MSG_EXIT, 1500);
			// The toast is created once and reused, so repeated presses show one toast and do not
			// stack new ones.
			if (mExitToast == null) {
				mExitToast = Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT);
			}

			mExitToast.show();
		}
	}

	/**
	 * Created during construction on the UI thread, so messages arrive on that thread; its only
	 * job is to reset mToExitYcard.
	 */
	private Handler mCancelExitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			if (msg.what == MSG_EXIT) {
				mToExitYcard = false;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the first tab gets the scan action; invalidateOptionsMenu in onCheckedChanged makes
		// this method run again on each tab change.
		if (focusIndex == 0) {
			menu.add(MENU_ITEM_SCAN).setIcon(R.drawable.menu_scan).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn;
		if (item.getTitle().equals(MENU_ITEM_SCAN)) {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			// The scanner activity receives the extra "YD" under the key "value".
			intent.putExtra("value", "YD");
			UiUtils.startActivity(this, intent);
			rtn = true;
		} else {
			rtn = super.onOptionsItemSelected(item);
		}
		return rtn;
	}

	/**
	 * Keeps one lazily created fragment per position; any position other than 0 or 1 maps to the
	 * third fragment.
	 */
	class MainFragmentAdapter extends FragmentPagerAdapter {

		MainWorkFragment tab1Fragement;// 工作
		EquipmentsFragment tab2Fragement;// 营地设备
		UserCenterFragment tab3Fragement;// 设置

		public MainFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int position) {
			BaseFragment fragment;

			if (position == 0) {
				if (tab1Fragement == null)
					tab1Fragement = new MainWorkFragment();
				fragment = tab1Fragement;

			} else if (position == 1) {
				if (tab2Fragement == null)
					tab2Fragement = new EquipmentsFragment();
				fragment = tab2Fragement;

			} else {
				if (tab3Fragement == null)
					tab3Fragement = new UserCenterFragment();
				fragment = tab3Fragement;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown checkedId changes neither page, title nor focusIndex, but the menu is still
		// invalidated below.
		switch (checkedId) {
		case R.id.radio_button0:
			mViewPager.setCurrentItem(0);
			setActionBarTitle(R.string.yedai_str_tab1_title);
			focusIndex = 0;
			break;
		case R.id.radio_button1:
			mViewPager.setCurrentItem(1);
			setActionBarTitle(R.string.yedai_str_tab2_title);
			focusIndex = 1;
			break;
		case R.id.radio_button2:
			mViewPager.setCurrentItem(2);
			setActionBarTitle(R.string.main_str_tab3_title);
			focusIndex = 2;
			break;
		}

		// Forces onCreateOptionsMenu to run again, so the scan item appears or disappears for the
		// new focusIndex.
		invalidateOptionsMenu();
	}

}
