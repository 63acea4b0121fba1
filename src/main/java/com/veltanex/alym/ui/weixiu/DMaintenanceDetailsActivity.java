/*
 * Shows one repair notification: the id from the launch intent is posted to WX_EQULIST_DETAIL, and
 * a successful reply fills the nine TextViews found in onCreate. Otherwise the screen shows the
 * server message, or a generic network error when that message is empty. The scan menu opens the
 * scanner tagged "WX_XQ", and a 301 from it is relayed up so that this screen and the list both
 * close.
 */
package com.veltanex.alym.ui.weixiu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.DMaintenanceDetailsEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpActivity;
import com.veltanex.android.decoder.CaptureActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 描述：维修通知详细
 */
public class DMaintenanceDetailsActivity extends BaseHttpActivity {

	private static String MENU_ITEM_SCAN = "scan"; // MENU显示
	TextView name, tel, address, code, model, reson, yedai, phone, timer;

	/**
	 * The list puts the id here as a string, and requestNetwork reads it back with getStringExtra.
	 */
	public static final String KEY_DMAINTENANCE_ID = "dmaintenance_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dmaintenance_details);

		setActionBarTitle(getString(R.string.ps_notification_details));
		getActionBarMessage().setDisplayShowHomeEnabled(false);
		name = (TextView) findViewById(R.id.check_store_name);
		tel = (TextView) findViewById(R.id.check_details_tel);
		address = (TextView) findViewById(R.id.check_details_address);
		code = (TextView) findViewById(R.id.check_details_code);
		model = (TextView) findViewById(R.id.check_details_model);
		reson = (TextView) findViewById(R.id.check_details_gzyy);
		yedai = (TextView) findViewById(R.id.check_details_yedai);
		phone = (TextView) findViewById(R.id.check_details_phone);
		timer = (TextView) findViewById(R.id.check_details_timer);

		// The request goes out only after every view field is bound, because initView writes to
		// all of them when the reply arrives.
		requestNetwork();
	}

	/**
	 * Left at its default of 0; it is the request code for opening the scanner and is checked
	 * again in onActivityResult.
	 */
	private int REQ_CAPU;// 扫码跳转到设备详细

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 301 from the scanner is passed back as 302 before closing; the list closes on it too.
		if (resultCode == 301 && requestCode == REQ_CAPU) {
			setResult(302);
			getActivity().finish();
		}
	}

	// menu生命周期
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_ITEM_SCAN).setIcon(R.drawable.menu_scan).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getTitle().equals(MENU_ITEM_SCAN)) {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			intent.putExtra("value", "WX_XQ");
			UiUtils.startActivityForResult(getActivity(), intent, REQ_CAPU);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void requestNetwork() {
		// A missing extra gives a null id, which goes into the request map as it is.
		String id = getIntent().getStringExtra(KEY_DMAINTENANCE_ID);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", id);
		requestHttpPost(Protocol.ProtocolType.WX_EQULIST_DETAIL, requestParams, DMaintenanceDetailsEntity.class);
		setProgressShown(true);
	}

	/**
	 * This screen handles the two-argument success callback; the views are filled only when
	 * success is 1, and a null result leaves them as laid out.
	 */
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		DMaintenanceDetailsEntity entity = (DMaintenanceDetailsEntity) responseObj;
		if (entity.success == 1) {
			if (entity.result != null) {
				initView(entity.result);

			}
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	/**
	 * Each field is copied straight into its TextView; createTime is turned into a Long and
	 * formatted by DateUtils.getDateTime.
	 */
	private void initView(DMaintenanceDetailsEntity.DMaintenanceDetails result) {
		name.setText(result.storeName);
		tel.setText(result.tel);
		address.setText(result.address);
		code.setText(result.equCode);
		model.setText(result.equModel);
		reson.setText(result.reason);
		yedai.setText(result.yedai);
		phone.setText(result.yedaiTel);
		timer.setText(DateUtils.getDateTime(Long.valueOf(result.createTime)));
	}

}
