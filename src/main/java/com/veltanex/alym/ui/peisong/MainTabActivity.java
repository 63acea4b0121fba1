/*
 * Hosts the three main tabs. A RadioGroup of tab buttons drives a TabViewPager backed by
 * MainFragmentAdapter, and each page change calls onFragmentSelected on the fragment being shown.
 * Checking a radio button moves the pager, sets the action bar title and focusIndex, and asks for
 * the options menu to be rebuilt. Location updates and analytics page tracking start in onResume
 * and stop in onPause, and back must be pressed twice within 1.5 seconds to leave.
 */
package com.veltanex.alym.ui.peisong;

import android.content.res.Resources;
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
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.SysSettingsFragment;
import com.veltanex.alym.ui.views.TabViewPager;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面
 */
public class MainTabActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private TabViewPager mViewPager;
    private Toast mExitToast;
    /**
     * True for the 1.5 s after a first back press, so that a second press within that time
     * finishes the activity.
     */
    private boolean mToExitYcard = false;
    private static final int MSG_EXIT = 1;
    private MainFragmentAdapter adapter;
    /**
     * Index of the tab last chosen through the radio group, set in onCheckedChanged.
     */
    int focusIndex;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_main_fragment);
        getActionBarMessage().setDisplayShowHomeEnabled(false);

        mViewPager = (TabViewPager) findViewById(R.id.pager);
        adapter = new MainFragmentAdapter(getSupportFragmentManager());
        // With three pages, a limit of 3 keeps every tab's fragment alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the fragment the FragmentManager holds for this position
                // (after a recreation, the restored one), so the fragment told it was selected is
                // the one being shown; getItem would build a new, unattached one there.
                BaseFragment fragment = (BaseFragment) adapter.instantiateItem(mViewPager, position);
                fragment.onFragmentSelected();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        RadioGroup tabRadios = (RadioGroup) findViewById(R.id.main_radio_group);
        tabRadios.setOnCheckedChangeListener(this);

        RadioButton tab1 = (RadioButton) findViewById(R.id.radio_button0);
        RadioButton tab2 = (RadioButton) findViewById(R.id.radio_button1);
        RadioButton tab3 = (RadioButton) findViewById(R.id.radio_button2);
        // Checked after the listener is attached, so onCheckedChanged runs for the first tab and
        // sets pager position 0 and the first title.
        tab1.setChecked(true);
        tab1.setText(getString(R.string.peisong_str_tab1_title));
        tab2.setText(getString(R.string.peisong_str_tab2_title));
        tab3.setText(getString(R.string.main_str_tab3));

        Resources res = getResources();

        Drawable s1 = res.getDrawable(R.drawable.ps_tabbar_icon1_s);
        tab1.setCompoundDrawablesWithIntrinsicBounds(null, s1, null, null);

        Drawable s2 = res.getDrawable(R.drawable.ps_tabbar_icon2_s);
        tab2.setCompoundDrawablesWithIntrinsicBounds(null, s2, null, null);

        Drawable s3 = res.getDrawable(R.drawable.yd_tabbar_icon3_s);
        tab3.setCompoundDrawablesWithIntrinsicBounds(null, s3, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 启动地图定位
        MapLocationProxy.getInstance().startLocation(getActivity());
        // These page-start and resume calls are matched by the page-end and pause calls in
        // onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止地图定位
        MapLocationProxy.getInstance().stopLocation();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Clears the exit flag when the delayed MSG_EXIT arrives, which ends the double-press window.
     */
    private Handler mCancelExitHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == MSG_EXIT)
                mToExitYcard = false;
        }
    };

    @Override
    public void onBackPressed() {
        // Drops any pending reset first, so each press restarts the 1.5 s window from now.
        mCancelExitHandler.removeMessages(MSG_EXIT);
        if (mToExitYcard) {
            super.onBackPressed();

        } else {
            mToExitYcard = true;
            mCancelExitHandler.sendEmptyMessageDelayed(MSG_EXIT, 1500L);
            if (mExitToast == null) {
                // The toast is built once and reused for later presses.
                mExitToast = Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT);
            }
            mExitToast.show();
        }
    }

    class MainFragmentAdapter extends FragmentPagerAdapter {
        public MainFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Cached so that getItem returns the same instance for a position. FragmentPagerAdapter
         * calls getItem only when its FragmentManager has no fragment for that position yet.
         */
        DpeiSongFragment tab1Fragement;
        WpeiSongFragment tab2Fragement;
        SysSettingsFragment tab3Fragement;

        @Override
        public BaseFragment getItem(int position) {
            BaseHttpFragment retFragmebt = null;
            switch (position) {
                case 0:
                    if (tab1Fragement == null) {
                        tab1Fragement = new DpeiSongFragment();
                    }
                    retFragmebt = tab1Fragement;
                    break;
                case 1:
                    if (tab2Fragement == null) {
                        tab2Fragement = new WpeiSongFragment();
                    }
                    retFragmebt = tab2Fragement;
                    break;
                // Every position other than 0 and 1 maps to the settings tab.
                default:
                    if (tab3Fragement == null) {
                        tab3Fragement = new SysSettingsFragment();
                    }
                    retFragmebt = tab3Fragement;
                    break;
            }
            return retFragmebt;
        }

        @Override
        public int getCount() {
            // Must match the three radio buttons and the ids handled in onCheckedChanged.
            return 3;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.radio_button0:
                mViewPager.setCurrentItem(0);
                setActionBarTitle(R.string.d_ps_notification);
                focusIndex = 0;
                break;
            case R.id.radio_button1:
                mViewPager.setCurrentItem(1);
                setActionBarTitle(R.string.d_fc_notification);
                focusIndex = 1;
                break;
            case R.id.radio_button2:
                mViewPager.setCurrentItem(2);
                setActionBarTitle(R.string.main_str_tab3_title);
                focusIndex = 2;
                break;
        }

        // Rebuilds the options menu so that it can reflect the new focusIndex.
        invalidateOptionsMenu();
    }
}
