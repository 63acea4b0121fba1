/*
 * Lists contacts fetched with COMMON_ADDRESS and type "2", with pull-to-refresh turned off. The
 * contacts field outlives the view, so when the view is created again a list that is already
 * filled is shown without a new request. Success and failure both end in showNoDataHint, which
 * shows or hides the empty-list hint.
 */
package com.veltanex.alym.ui.guanli;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.MyContactEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyContactFragment extends BaseRefreshListFragment {

	private List<MyContactEntity.Contact> contacts = new ArrayList<MyContactEntity.Contact>();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// With pull-to-refresh disabled, the only fetch is the one in onViewCreated.
		setRefreshListMode(PullToRefreshBase.Mode.DISABLED);

		/**
		 * 请求网络数据
		 */
		if (contacts != null && contacts.size() > 0) {
			refreshListView(contacts);
		} else {
			requestNetwork(true);
		}

	}

	/**
	 * 请求网络数据
	 */
	private void requestNetwork(boolean isShowProgress) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "2");
		requestHttpPost(Protocol.ProtocolType.COMMON_ADDRESS, requestParams,
				MyContactEntity.class);
		setProgressShown(isShowProgress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object response,
			String rawString) {
		super.onHttpSuccess(urlType, response, rawString);
		MyContactEntity entity = (MyContactEntity) response;
		if (entity.success == 1) {
			if (entity.result != null) {
                // The new entries are appended to the field, and the list is then rebuilt from it.
                contacts.addAll(entity.result);
                refreshListView(contacts);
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
	protected void onHttpFailure(int statusCode, Throwable error) {
		super.onHttpFailure(statusCode, error);
		// After a failure the empty-list hint appears only if no contacts are held yet.
		showNoDataHint();
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshListView(List<MyContactEntity.Contact> result) {
		showNoDataHint();
		// The adapter is built over the contacts field rather than the parameter. In every shown
		// call the two are the same list.
		MyContactAdapter<MyContactEntity.Contact> adapter = new MyContactAdapter<MyContactEntity.Contact>(
				getActivity(), contacts);
		listView.setAdapter(adapter);		
	}

	/**
	 * 显示没有数据的提示
	 */
	private void showNoDataHint() {
		// The hint is shown only for an empty list; otherwise the no-data layout is hidden.
		if (contacts != null && contacts.size() <= 0) {
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}
}
