/*
 * Generic host screen: sets the action-bar title from the intent and adds the named fragment to
 * its container once. RuKuFragment and CaptureActivity open it with key_class and key_title
 * extras.
 */
package com.veltanex.alym.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltanex.alym.R;

/**
 * 通用子页面：承载一个Fragment。
 * key_title为标题，key_class为Fragment类名；Intent的全部extras作为Fragment的arguments，Intent本身保持不变。
 * Fragment发起的startActivityForResult由FragmentActivity把结果转给该Fragment；结果由Fragment自己设置。
 */
public class GeneralSubActivity extends BaseFragmentActivity {

	private static final String KEY_TITLE = "key_title";
	private static final String KEY_CLASS = "key_class";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_sub);
		getActionBarMessage().setDisplayShowHomeEnabled(false);
		setActionBarTitle(getIntent().getStringExtra(KEY_TITLE));
		// On recreation the FragmentManager restores the existing fragment, so adding only on a
		// fresh start avoids two stacked copies.
		if (savedInstanceState == null) {
			// All extras, key_class and key_title included, become the fragment's arguments.
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(KEY_CLASS), getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.general_sub_container, fragment).commit();
		}
	}
}
