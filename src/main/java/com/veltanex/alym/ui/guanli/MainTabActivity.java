/*
 * Administrator home screen with two pages, map and user center, inside a TabViewPager that
 * ignores swipes, so only the bottom radio buttons change pages. onCheckedChanged maps button 0 to
 * page 0 and button 2 to page 1 and sets the matching title, and the page listener tells the newly
 * shown fragment it was selected. Location updates and analytics page tracking run only between
 * onResume and onPause. Back must be pressed twice within 1500 ms to leave.
 */
package com.veltanex.alym.ui.guanli;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.veltanex.alym.R;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.ui.BaseFragment;
import com.veltanex.alym.ui.BaseFragmentActivity;
import com.veltanex.alym.ui.views.TabViewPager;
import com.umeng.analytics.MobclickAgent;

/**
 * 管理员主Activity，负责地图和我的两个Fragment的切换
 *
 */
public class MainTabActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener
{

	// 地图、我的
	private TabViewPager mViewPager;
	/**
	 * Armed by the first Back press; while it is true, the next Back press leaves the activity.
	 */
	private boolean mToExitYcard = false;

	/**
	 * what code of the delayed message that ends the exit window.
	 */
	private static final int MSG_EXIT = 1;
	/**
	 * Created on the first Back press and reused afterwards.
	 */
	private Toast mExitToast;
	/**
	 * Clears the exit flag once the 1500 ms window set in onBackPressed runs out.
	 */
	private Handler mCancelExitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg == null)
			{
				return;
			}

			if (msg.what == MSG_EXIT)
			{
				// “再按一次退出”倒计时结束
				mToExitYcard = false;
			}
		}
	};

	/**
	 * Kept so the page listener can ask it for the fragment at a position.
	 */
	private MainFragmentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);

		mViewPager = (TabViewPager) findViewById(R.id.pager);
		adapter = new MainFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// There are two pages, so a limit of 2 keeps both tab fragments alive.
		mViewPager.setOffscreenPageLimit(2);

		// Hides the app icon in the action bar.
		getActionBarMessage().setDisplayShowHomeEnabled(false);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio_group);
		// The listener is set before tab1 is checked below, so that check already runs
		// onCheckedChanged, selecting page 0 and setting the first title.
		radioGroup.setOnCheckedChangeListener(this);

		RadioButton tab1 = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton tab2 = (RadioButton) findViewById(R.id.radio_button1);
		RadioButton tab3 = (RadioButton) findViewById(R.id.radio_button2);

		// 管理员只有两个页面，中间的按钮不用
		tab2.setVisibility(View.GONE);

		tab1.setChecked(true);
		tab1.setText(getString(R.string.guanli_str_tab1));
		tab3.setText(getString(R.string.main_str_tab3));

		// setCompoundDrawablesWithIntrinsicBounds sets the bounds from the drawable's own size, so
		// no separate setBounds call is needed here.
		Drawable drawableTop = getResources().getDrawable(R.drawable.gl_tabbar_icon1_s);
		//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		tab1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		Drawable drawableTop3 = getResources().getDrawable(R.drawable.yd_tabbar_icon3_s);
		tab3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop3, null, null);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// getItem returns the cached fragment for that position, so the page now shown is
				// the one told it was selected.
				adapter.getItem(position).onFragmentSelected();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();

		//开始定位
		MapLocationProxy.getInstance().startLocation(getActivity());
		// The page name is this class's simple name; onPageEnd in onPause uses the same name, so
		// the two calls pair up.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		//停止定位
		MapLocationProxy.getInstance().stopLocation();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed()
	{
		// Drops any reset still pending, so each first press gets a full 1500 ms before the flag
		// clears.
		mCancelExitHandler.removeMessages(MSG_EXIT);

		// Example: presses at 0 ms and 1000 ms exit; presses at 0 ms and 2000 ms do not, because
		// the flag was cleared at 1500 ms and the second press only arms it again.
		if (mToExitYcard)
		{
			super.onBackPressed();
		}
		else
		{
			mToExitYcard = true;
			mCancelExitHandler.sendEmptyMessageDelayed(MSG_EXIT, 1500);
			// One Toast is kept and reused so repeated presses do not queue up several messages.
			if (mExitToast == null)
			{
				mExitToast = Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT);
			}
			mExitToast.show();
		}
	}

	/**
	 * Builds each tab fragment once and then returns the same instance. Position 0 is the map;
	 * any other position gives the user center.
	 */
	class MainFragmentAdapter extends FragmentPagerAdapter
	{
		/**
		 * Each field is created on first request and then returned every time.
		 */
		MapFragment tab1Fragement;
		UserCenterFragment tab3Fragement;

		public MainFragmentAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public BaseFragment getItem(int position)
		{
			// Any other position, which with getCount of 2 means 1, gives the user center.
			if (position == 0)
			{
				if (tab1Fragement == null)
				{
					tab1Fragement = new MapFragment();
				}
				return tab1Fragement;
			}

			if (tab3Fragement == null)
			{
				tab3Fragement = new UserCenterFragment();
			}

			return tab3Fragement;
		}

		@Override
		public int getCount()
		{
			// One page per visible tab; the hidden middle button has no page.
			return 2;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.radio_button0:
				mViewPager.setCurrentItem(0);
				setActionBarTitle(R.string.guanli_str_tab1_title);
				break;
			case R.id.radio_button2:
				mViewPager.setCurrentItem(1);
				setActionBarTitle(R.string.main_str_tab3_title);
				break;
			// radio_button1 is hidden; this id or any other leaves page and title unchanged.
			default:
				break;
		}
	}
}
