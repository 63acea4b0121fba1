/*
 * Lists stores for the device application flow, with a search header above the rows and an add
 * item in the action bar. Each query posts the search text with the latitude and longitude
 * currently held by MapLocationProxy, which is started in onResume and stopped in onPause. A
 * successful response replaces the list contents and rebuilds the adapter. ApplyNewDeviceAdapter
 * handles row taps. The add item opens AddDeviceFragment for a result, and an OK result triggers a
 * fresh unfiltered query.
 */
package com.veltanex.alym.ui.yedai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.ApplyNewDevEntity;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListActivity;
import com.veltanex.alym.ui.GeneralSubActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyNewDeviceActivity extends BaseRefreshListActivity {

	/**
	 * newDevice drives the no-data hint while allNewDevice backs the adapter; onHttpSuccess fills
	 * both with the same response items.
	 */
	private List<ApplyNewDevEntity.ApplyNew> newDevice = new ArrayList<ApplyNewDevEntity.ApplyNew>();
	private List<ApplyNewDevEntity.ApplyNew> allNewDevice = new ArrayList<ApplyNewDevEntity.ApplyNew>();

	private EditText editView;
	private ImageView imgClear;
	/**
	 * Used both as the menu item's title and to recognise that item in onOptionsItemSelected.
	 */
	private static String MENU_ADD = "add";
	/**
	 * Latest text of the search field, updated on every edit; null until the user types.
	 */
	private String contentStr;
	private Button btnSearch;
	// 判断是搜索按键出发了检索还是手动输入触发了检索
	boolean isProtocolType = false;
	// 软件盘
	private InputMethodManager inputMethod;
	private int REQ_SERCH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.apply_new_device));
		getActionBarMessage().setDisplayShowHomeEnabled(false);

		View headerView = LinearLayout.inflate(getActivity(), R.layout.layout_seach_list, null);
		listView.addHeaderView(headerView);
		
		inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(headerView);
		
		// Pull-to-refresh is disabled; requestRefresh below re-queries with the current text when
		// the base class calls it.
		setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
		// 如果当前list有值，使用当前的数据刷新即可
		if (newDevice != null && newDevice.size() > 0) {
			refreshListView();
		} else {
			// This first query runs before onResume starts location updates, so it uses whatever
			// coordinates the proxy already holds.
			requestNetwork(true, "");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_ADD).setIcon(R.drawable.img_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_SERCH) {
			requestNetwork(true, "");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The item is matched by its title text rather than by an id.
		if (item.getTitle().equals(MENU_ADD)) {
			Intent intent = new Intent(mContext, GeneralSubActivity.class);
			intent.putExtra("key_title", getString(R.string.new_store_apply));
			intent.putExtra("key_class", AddDeviceFragment.class.getName());
			startActivityForResult(intent, REQ_SERCH);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void requestRefresh() {
		// Re-queries without a progress indicator; a null or empty search field sends an empty
		// store value.
		if (!TextUtils.isEmpty(contentStr)) {
			requestNetwork(false, contentStr);
		} else {
			requestNetwork(false, "");
		}
		inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 开始定位
		MapLocationProxy.getInstance().startLocation(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止定位
		MapLocationProxy.getInstance().stopLocation();
	}

	private void initView(View headerView) {
		editView = (EditText) headerView.findViewById(R.id.edit_title);
		imgClear = (ImageView) headerView.findViewById(R.id.img_delete);
		imgClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editView.setText("");
				imgClear.setVisibility(View.GONE);
				requestNetwork(true, "");
			}
		});
		btnSearch = (Button) headerView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isProtocolType = true;
				// Searches the text captured by the watcher, this time with a progress indicator.
				inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
				requestNetwork(true, contentStr);
			}
		});
		inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
		editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refreshes contentStr and shows the clear and search buttons only
				// while the field is non-empty.
				inputMethod.showSoftInput(editView, 0);
				contentStr = editView.getText().toString();
				if (contentStr.length() > 0) {
					imgClear.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
				} else {
					imgClear.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
				}
			}
		});
	}

	// 列表数据网络请求
	private void requestNetwork(boolean showProgress, String contentStr) {
		// 定位
		double lat = MapLocationProxy.getInstance().getGeoLat();
		double lng = MapLocationProxy.getInstance().getGeoLng();
		// The contentStr parameter shadows the field, so each caller decides which text is sent as
		// the store filter.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("store", contentStr);
		requestParams.put("lng", String.valueOf(lng));
		requestParams.put("lat", String.valueOf(lat));
		requestHttpPost(Protocol.ProtocolType.YD_QUERY_STORE, requestParams, ApplyNewDevEntity.class);
		setProgressShown(showProgress);
	}

	// 网络请求成功
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		ApplyNewDevEntity temp = (ApplyNewDevEntity) responseObj;
		// A successful response with a null result leaves the current rows untouched; a
		// non-success shows the server message or a generic network error.
		if (temp.success == 1) {
			if (temp.result != null) {
				// Both lists are cleared and refilled so they mirror the latest response, even
				// when it is empty.
				newDevice.clear();
				allNewDevice.clear();
				if (temp.result != null) {
					newDevice.addAll(temp.result);
					allNewDevice.addAll(temp.result);
				}
				refreshListView();
			}
		} else {
			String msg = temp.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	// 网络请求失败
	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// A failed request keeps the old rows and only updates the no-data hint from them.
		showNoDataHint();
	}

	// 列表分配数据适配器
	private void refreshListView() {
		showNoDataHint();
		// A new adapter is built over allNewDevice on each refresh rather than notifying the
		// existing one.
		ApplyNewDeviceAdapter<ApplyNewDevEntity.ApplyNew> adapter = new ApplyNewDeviceAdapter<ApplyNewDevEntity.ApplyNew>(
				getActivity(), allNewDevice);
		listView.setAdapter(adapter);
	}

	// 判断有无服务器数据
	private void showNoDataHint() {
		// Hides the hint when newDevice has rows and shows the no-data text when it is empty.
		if (newDevice == null || newDevice.size() > 0) {
			setNoDatasLayoutVisibility(View.GONE);
		} else {
			showNoDatasHint(getString(R.string.list_no_data));
		}
	}
}
