/*
 * Shows the contacts list inside a BaseRefreshListFragment with pull-to-refresh turned off. When
 * the view is created, it reuses contacts already held in the field; otherwise it posts the
 * address request with type "1". A successful result is appended to that field, and the adapter is
 * rebuilt from it. The same field also decides whether the empty-data hint appears.
 */
package com.veltanex.alym.ui.jingli;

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
	/**
	 * Lives as long as the fragment instance, so when only the view is recreated the loaded
	 * contacts are shown again without a new request.
	 */
	private List<MyContactEntity.Contact>contacts=new ArrayList<MyContactEntity.Contact>();
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
		// contacts is assigned once and never reassigned here, so the size check alone chooses
		// between reusing data and requesting it.
		if(contacts!=null &&contacts.size()>0){
			refreshListView(contacts);
		}else{
			requestNetwork(true);
		}
	}

	private void requestNetwork(boolean progress) {
		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("type", "1");
		requestHttpPost(Protocol.ProtocolType.COMMON_ADDRESS, requestParams, MyContactEntity.class);
		setProgressShown(progress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		MyContactEntity entity = (MyContactEntity) responseObj;
		if (entity.success == 1) {
			if (entity.result != null) {
				// Results are added to the held list rather than replacing it.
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
		// After a failure the hint appears only if nothing was loaded before; contacts already
		// shown stay in place.
		showNoDataHint();
	}

	private void refreshListView(List<MyContactEntity.Contact> result) {
		showNoDataHint();
		// The adapter is built over the contacts field, not over the result argument.
		MyContactAdapter<MyContactEntity.Contact> adapter = new MyContactAdapter<MyContactEntity.Contact>(getActivity(),contacts);
		listView.setAdapter(adapter);
	}

	private void showNoDataHint() {
		if (contacts != null  && contacts.size() <= 0) {
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}
}
