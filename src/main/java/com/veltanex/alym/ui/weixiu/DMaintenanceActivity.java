/*
 * Lists repair notifications page by page from a POST to WX_EQULIST, and refills or extends the
 * list through the base screen's refresh and load-more hooks. page, pageSize and result are shared
 * state: the request hooks set the two numbers, requestNetwork sends them, and onHttpSuccess
 * appends to result and rewrites both numbers when a short page arrives. A row tap opens its
 * details and the menu opens the scanner, and onActivityResult closes this list on their result
 * codes.
 */
package com.veltanex.alym.ui.weixiu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.DMianenanceEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListActivity;
import com.veltanex.android.decoder.CaptureActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：维修通知列表
 */
public class DMaintenanceActivity extends BaseRefreshListActivity {

	/**
	 * Holds every entry shown so far; the adapter is handed this same list, and a page-one reply
	 * clears it before adding.
	 */
	private List<DMianenanceEntity.DMianenance> result = new ArrayList<>();
	private static String MENU_ITEM_SCAN = "scan"; // MENU显示
	private int pageSize = 10;// 加载数量
	private int page = 1;// 初始页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.device_wx_notification));
		getActionBarMessage().setDisplayShowHomeEnabled(false);
		// Only this first load shows the progress indicator; refresh and load-more pass false.
		requestNetwork(true);
	}

	private int REQ_WX1;// 扫码或查看详细的请求码

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQ_WX1 is never assigned, so it holds 0, and the scan and detail launches share it. A
		// 301 from the scanner or the 302 the details pass up resets paging and closes this list.
		if ((resultCode == 301 || resultCode == 302) && requestCode == REQ_WX1) {
			page = 1;
			pageSize = 10;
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
			// The scanner gets "WX" under the key "value"; the details screen sends "WX_XQ" under
			// the same key.
			intent.putExtra("value", "WX");
			UiUtils.startActivityForResult(getActivity(), intent, REQ_WX1);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * 刷新数据
	 */
	@Override
	protected void requestRefresh() {
		// Both numbers are reset because a short page may have widened pageSize and zeroed page.
		page = 1;
		pageSize = 10;
		requestNetwork(false);
	}

	/**
	 * 加载更多
	 */
	@Override
	protected void requestLoadMore() {
		// A remainder means the last page came back short, so the request restarts at page 1 with
		// the widened pageSize and refetches everything. After pages of 10, 10 and 4, pageSize is
		// 30 and page 0, so 24 % 30 = 24 gives page 1, size 30. With 20 entries and size 10 the
		// remainder is 0 and page goes from 2 to 3.
		int count = result.size() % pageSize;
		if (count != 0) {
			page = 0;
		}
		page += 1;
		requestNetwork(false);
	}

	private void requestNetwork(boolean progress) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", String.valueOf(page));
		requestParams.put("pageSize", String.valueOf(pageSize));
		requestHttpPost(Protocol.ProtocolType.WX_EQULIST, requestParams, DMianenanceEntity.class);
		setProgressShown(progress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		int offset = 0;
		DMianenanceEntity entity = (DMianenanceEntity) responseObj;
		if (entity.success == 1) {
			if (entity.result != null) {
				if (page == 1) {
					changeRefreshMore();
					changeLoadMore1();
					result.clear();
				}
				result.addAll(entity.result);
				// For a later page, offset becomes the new list length, and the list is moved to
				// that position after redrawing.
				if (page != 1) {
					offset = result.size();
				}

				if (entity.result.size() > 10) {
					offset = result.size();
				}

				// Fewer rows than asked marks the end: pageSize grows to cover all pages so far
				// (10 × 3 = 30 after the third), page drops to 0 and changeLoadMore is called. A
				// full page keeps pull-from-end on.
				if (entity.result.size() < pageSize) {
					pageSize = pageSize * page;
					page = 0;
					changeLoadMore();
				} else {
					pullFromEndEnable(true);
				}

			}
			// Runs even when the reply's result is null, so the list is redrawn with the entries
			// it already had.
			refreshListView(result);
			if (offset > 0) {
				setListSelection(offset);
			}
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		showNoDataHint();// 提示无数据
	}

	private void refreshListView(final List<DMianenanceEntity.DMianenance> result) {
		showNoDataHint();
		DMaintenanceAdapter<DMianenanceEntity.DMianenance> adapter = new DMaintenanceAdapter<DMianenanceEntity.DMianenance>(getActivity(), result);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Adapter-view positions run one ahead of the indexes in result, hence the minus
				// one; the id is sent as a string.
				DMianenanceEntity.DMianenance dMianenance = result.get(position - 1);
				Intent intent = new Intent(DMaintenanceActivity.this, DMaintenanceDetailsActivity.class);
				intent.putExtra(DMaintenanceDetailsActivity.KEY_DMAINTENANCE_ID, "" + dMianenance.id);
				UiUtils.startActivityForResult(getActivity(), intent, REQ_WX1);
			}
		});
	}

	/**
	 * 显示无数据提示框
	 */
	private void showNoDataHint() {
		// Also called from onHttpFailure, so a failed load with no entries leaves the no-data hint
		// shown.
		if (result != null && result.size() <= 0) {
			pullFromEndEnable(false);
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}

}
