/*
 * Shows a paged, pull-to-refresh list of outbound stock records fetched with CC_SHIPMENT posts.
 * page and pageSize are shared state. Refresh, tab selection and the EVENT_CK event reset them to
 * 1 and 10, and load-more advances them. onHttpSuccess clears the list on page 1 and appends on
 * later pages, and after a short page it marks the end by setting page to 0. The rows live in the
 * result field, which outlives the view, so a recreated view shows them without a new request.
 * Tapping a row opens NotificationDetailsFragment in GeneralSubActivity with the record id.
 */
package com.veltanex.alym.ui.cangchu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.ChuKuEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChuKuFragment extends BaseRefreshListFragment {
	/**
	 * Posting this string on the default EventBus reloads the list from page 1.
	 */
	public static final String EVENT_CK = "event_ck";

	private List<ChuKuEntity.ChuKu> result = new ArrayList<ChuKuEntity.ChuKu>();
	private int page = 1;
	private int pageSize = 10;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 注册事件订阅者
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if (result != null && result.size() > 0) {
			refreshListView(result);
		} else {
			// 请求网络
			requestNetwork(true);
		}
	}

	@Override
	public void onFragmentSelected() {
		super.onFragmentSelected();
		// The reload starts from page 1, whose reply replaces the list: page 0 (the end-of-list
		// marker) or a later page would be appended to the rows already shown.
		if (page != 1) {
			page = 1;
			pageSize = 10;
		}
		requestNetwork(false);
	}

	@Override
	protected void requestRefresh() {
		super.requestRefresh();
		page = 1;
		pageSize = 10;
		requestNetwork(false);
	}

	@Override
	protected void requestLoadMore() {
		super.requestLoadMore();
		// A nonzero remainder means the last reply was short and page was set to 0. In that case
		// page becomes 1 and the whole list is fetched again with the enlarged pageSize. Example:
		// 15 rows with pageSize 20 leave 15, so page 1 of size 20 is requested. With 20 rows and
		// pageSize 10 the remainder is 0, and page goes from 2 to 3.
		int i = result.size() % pageSize;
		if (i != 0) {
			page = 0;
		}
		page++;
		requestNetwork(false); // 加载页面不显示进度条
	}

	private void requestNetwork(boolean showPregress) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		requestHttpPost(Protocol.ProtocolType.CC_SHIPMENT, params, ChuKuEntity.class);
		setProgressShown(showPregress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object object, String rawString) {
		super.onHttpSuccess(urlType, object, rawString);
		ChuKuEntity entity = (ChuKuEntity) object;
		if (entity.success == 1) {
			// 先清空数据本地集合
			int locationPosition = 0;
			if (entity.result != null) {
				if (page == 1) {
					this.result.clear();
					changeRefreshMore();
					changeLoadMore1();
				}

				this.result.addAll(entity.result);

				if (page != 1) {
					locationPosition = this.result.size();
				}
				if (entity.result.size() > 10) {
					locationPosition = this.result.size();
				}
				// A short page ends the list: pageSize grows to cover every page fetched so far,
				// and page becomes 0. Example: page 2 of size 10 returning 5 rows sets pageSize to
				// 20.
				if (entity.result.size() < pageSize) {
					pageSize = page * pageSize;
					page = 0;
					changeLoadMore();
				} else {
					pullFromEndEnable(true);
				}
			}
			refreshListView(result);
			if (locationPosition > 0) {
				setListSelection(locationPosition);
			}
		} else {
			String message = entity.message;
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), message, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure() {
		super.onHttpFailure();
		showNoDataHint();
	}

	private void refreshListView(final List<ChuKuEntity.ChuKu> result) {
		showNoDataHint();

		ChuKuAdapter<ChuKuEntity.ChuKu> adapter = new ChuKuAdapter<ChuKuEntity.ChuKu>(getActivity(), result);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one above the row index, so position 1 maps to result index
				// 0.
				ChuKuEntity.ChuKu chuKu = result.get(position - 1);
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_class", NotificationDetailsFragment.class.getName());
				intent.putExtra("key_title", getString(R.string.ps_notification_details));
				intent.putExtra("id", chuKu.id);
				UiUtils.startActivity(getActivity(), intent);
			}
		});
	}

	private void showNoDataHint() {
		if (result != null && result.size() <= 0) {
			pullFromEndEnable(false);
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}

	/**
	 * EventBus calls this for every String posted on the default bus, and only EVENT_CK triggers a
	 * reload.
	 */
	public void onEvent(String event) {
		// 出库后从第一页重新加载
		if (event.equals(EVENT_CK)) {
			page = 1;
			pageSize = 10;
			requestNetwork(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销事件订阅者
		EventBus.getDefault().unregister(this);
	}
}
