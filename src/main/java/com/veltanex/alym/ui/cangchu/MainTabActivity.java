/*
 * Hosts three tab pages in a pager that a radio group drives, and asks for a second back press
 * before leaving. Checking a radio button moves the pager to the matching page, sets the action
 * bar title, records the index in focusIndex and rebuilds the options menu. Selecting a page tells
 * that page's fragment it was selected. The adapter creates each of the three fragments once and
 * returns the same instance afterwards. Location is started in onResume and stopped in onPause,
 * alongside the analytics page start and end calls.
 */
package com.veltanex.alym.ui.cangchu;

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

import com.veltanex.alym.R;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.ui.BaseFragment;
import com.veltanex.alym.ui.BaseFragmentActivity;
import com.veltanex.alym.ui.SysSettingsFragment;
import com.veltanex.alym.ui.views.TabViewPager;
import com.umeng.analytics.MobclickAgent;

/**
 * 主Acitivity，负责相关Fragment的切换
 *
 */
public class MainTabActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener
{
	
	// 仓储管理、充装管理
	private TabViewPager mViewPager;
	/**
	 * Set by the first back press and cleared again by the handler 1500 ms later; onBackPressed
	 * only leaves when it is already true.
	 */
	private boolean mToExitYcard = false;

	private static final int MSG_EXIT = 1;
	private Toast mExitToast;
	/**
	 * Main-thread handler whose only job is to clear mToExitYcard when the delayed MSG_EXIT
	 * arrives; other message codes are ignored.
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);

		mViewPager = (TabViewPager) findViewById(R.id.pager);
		// The adapter field is assigned here, before the page listener below can read it.
		adapter = new MainFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// With a limit of 3 and only 3 pages, every page stays attached once created, so switching
		// tabs does not destroy and rebuild their views.
		mViewPager.setOffscreenPageLimit(3);
		
		getActionBarMessage().setDisplayShowHomeEnabled(false);
				
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio_group);
		radioGroup.setOnCheckedChangeListener(this);

		RadioButton tab1 = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton tab2 = (RadioButton) findViewById(R.id.radio_button1);
		RadioButton tab3 = (RadioButton) findViewById(R.id.radio_button2);
		
		// The group listener is already set, so checking this button fires onCheckedChanged, which
		// selects page 0 and sets the first title.
		tab1.setChecked(true);
		tab1.setText(getString(R.string.cangchu_str_tab1_title));
		tab2.setText(getString(R.string.cangchu_str_tab2));
		tab3.setText(getString(R.string.main_str_tab3));

		Drawable drawableTop = getResources().getDrawable(R.drawable.cc_tabbar_icon1_s);
		//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		tab1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		Drawable drawableTop2 = getResources().getDrawable(R.drawable.cc_tabbar_icon2_s);
		tab2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop2, null, null);
		Drawable drawableTop3 = getResources().getDrawable(R.drawable.yd_tabbar_icon3_s);
		tab3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop3, null, null);
		
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				
				// instantiateItem returns the fragment the FragmentManager holds for that position
				// (after a recreation, the restored one), so the page now shown is the one told it
				// was selected; getItem would build a new, unattached one there.
				((BaseFragment) adapter.instantiateItem(mViewPager, position)).onFragmentSelected();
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

	private MainFragmentAdapter adapter; 

	@Override
	public void onBackPressed()
	{
		// Any pending reset is dropped first, so each first press gets a fresh 1500 ms window.
		// Example: a press at 0 ms arms the flag until 1500 ms; another press at 1000 ms leaves
		// through super.
		mCancelExitHandler.removeMessages(MSG_EXIT);

		if (mToExitYcard)
		{
			super.onBackPressed();
		}
		else
		{
			mToExitYcard = true;
			mCancelExitHandler.sendEmptyMessageDelayed(MSG_EXIT, 1500);
			if (mExitToast == null)
			{
				// The toast is built once and reused, so repeated first presses show the same
				// toast again rather than stacking new ones.
				mExitToast = Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT);
			}
			mExitToast.show();
		}
	}

	/**
	 * Keeps its own fragment references so getItem returns the same instance for a position on
	 * repeat calls; FragmentPagerAdapter calls getItem only when the FragmentManager holds no
	 * fragment for that page.
	 */
	class MainFragmentAdapter extends FragmentPagerAdapter
	{
		RuKuFragment tab1Fragement;
		ChuKuFragment tab2Fragement;
		SysSettingsFragment tab3Fragement;
		
		public MainFragmentAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public BaseFragment getItem(int position)
		{
			if (position == 0)
			{
				if (tab1Fragement == null)
				{
					tab1Fragement = new RuKuFragment();
				}
				return tab1Fragement;
			}
			else if (position == 1)
			{
				if (tab2Fragement == null)
				{
					tab2Fragement = new ChuKuFragment();
				}
				return tab2Fragement;
			}
			
			if (tab3Fragement == null)
			{
				tab3Fragement = new SysSettingsFragment();
			}

			return tab3Fragement;
		}

		@Override
		public int getCount()
		{
			// Must match the three positions getItem serves and the three radio buttons.
			return 3;
		}

	}
	/**
	 * Index of the tab last chosen through the radio group, updated in onCheckedChanged.
	 */
	int focusIndex = 0; //0仓储1充装2我的
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Each case moves the pager, sets a title that can differ from the button label (tab 2
		// uses cangchu_str_tab2_title, its label cangchu_str_tab2) and updates focusIndex; an
		// unknown id changes nothing but the menu is still rebuilt.
		switch (checkedId)
		{
			case R.id.radio_button0:
				mViewPager.setCurrentItem(0);
				setActionBarTitle(R.string.cangchu_str_tab1_title);
				focusIndex = 0;
				break;
			case R.id.radio_button1:
				mViewPager.setCurrentItem(1);
				setActionBarTitle(R.string.cangchu_str_tab2_title);
				focusIndex = 1;
				break;
			case R.id.radio_button2:
				mViewPager.setCurrentItem(2);
				setActionBarTitle(R.string.main_str_tab3_title);
				focusIndex = 2;
				break;
			default:
				break;
		}
		// Rebuilds the options menu after every change so it can reflect the new tab.
		invalidateOptionsMenu();
	}
}
