/*
 * Loads the user's applied equipment with a single POST request; pull-to-refresh is disabled. A
 * successful response is appended to myDevices, sorted newest first and shown through a new
 * MyDeviceAdapter. If the view is created again while the list still holds items, they are shown
 * again with no request.
 */
package com.veltanex.alym.ui.yedai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.MyDeviceEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyDeviceFragment extends BaseRefreshListFragment {

	/**
	 * This field belongs to the fragment instance, not the view, so it keeps its items when only
	 * the view is created again.
	 */
	private List<MyDeviceEntity.MyDevice> myDevices = new ArrayList<MyDeviceEntity.MyDevice>();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setRefreshListMode(PullToRefreshBase.Mode.DISABLED);// 不需要刷新

		// A list with items is shown again as it is; an empty list triggers a request.
		if (myDevices != null && myDevices.size() > 0) {
			refreshListView(myDevices);
		} else {
			requestNetwork(true);
		}
	}

	private void requestNetwork(boolean progress) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// Sent with no parameters.
		requestHttpPost(Protocol.ProtocolType.YD_APPLY_EQU, requestParams, MyDeviceEntity.class);
		// The progress indicator is shown after the request is issued.
		setProgressShown(progress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		MyDeviceEntity entity = (MyDeviceEntity) responseObj;
		// Only success == 1 counts as success; any other value shows the server message.
		if (entity.success == 1) {
			// A null result leaves the list and the no-data hint as they were.
			if (entity.result != null) {
				// Appends rather than replaces, so each successful response adds its items to
				// those already held.
				myDevices.addAll(entity.result);
				// 按申请时间倒序排序
				Collections.sort(myDevices, new Comparator<MyDeviceEntity.MyDevice>() {
					@Override
					public int compare(MyDeviceEntity.MyDevice lhs, MyDeviceEntity.MyDevice rhs) {
						// Sorts in descending order: with lhs 100 and rhs 200 it returns 1, so the
						// item with 200 comes first. A null createTime throws here.
						return lhs.createTime.longValue() < rhs.createTime.longValue() ? 1
								: (lhs.createTime.longValue() == rhs.createTime.longValue() ? 0 : -1);
					}
				});
				refreshListView(myDevices);
			}
		} else {
			String errorMessage = entity.message;
			if (TextUtils.isEmpty(errorMessage))// 服务器未给错误信息时
			errorMessage = getString(R.string.common_network_error);
			UiUtils.showCrouton(getActivity(), errorMessage, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(int statusCode, Throwable error) {
		super.onHttpFailure(statusCode, error);
		// On failure, shows the empty-list hint if no items are held, or hides it otherwise.
		showNoDataHint();
	}

	private void refreshListView(List<MyDeviceEntity.MyDevice> result) {
		// Ignores its argument and binds the myDevices field, creating a new adapter on each call.
		showNoDataHint();
		MyDeviceAdapter<MyDeviceEntity.MyDevice> adapter = new MyDeviceAdapter<MyDeviceEntity.MyDevice>(getActivity(),
				myDevices);
		listView.setAdapter(adapter);
	}

	private void showNoDataHint() {
		// An empty list shows the hint and a list with items hides it.
		if (myDevices != null && myDevices.size() <= 0) {
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			// 隐藏提示布局
			setNoDatasLayoutVisibility(View.GONE);
		}
	}
}
