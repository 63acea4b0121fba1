/*
 * Searches nearby equipment by code for recall requests and lists the results with
 * ApplyRecallAdapter. Each search posts YD_SEACH_EQU with the typed code, or an empty code for all
 * equipment, plus the latitude and longitude from MapLocationProxy. MapLocationProxy is started in
 * onResume and stopped in onPause. Each response replaces the contents of apply and allApply and
 * rebuilds the adapter, while the no-data hint follows apply. A text watcher keeps contentStr in
 * step with the input, and pull-to-refresh and the search button both reuse it to choose the code
 * sent.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.ApplyEntity;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备申请撤架
 *
 */
public class ApplyRecallFragment extends BaseRefreshListFragment {
	private Button btnSearch;
	private ImageView imgClear;
	private EditText editView;
	/**
	 * Holds the last text seen by afterTextChanged; it stays null until the user first edits the
	 * field.
	 */
	private String contentStr;
	private InputMethodManager inputMethod;
	boolean isProtocolType = false;
	/**
	 * Both lists receive the same server results; the adapter shows allApply while the empty hint
	 * checks apply.
	 */
	private List<ApplyEntity.Applys> apply = new ArrayList<ApplyEntity.Applys>();
	private List<ApplyEntity.Applys> allApply = new ArrayList<ApplyEntity.Applys>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_seach_listview, null);
		initPullRefreshListView(view);

		inputMethod = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		initView(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 第一次进入不允许拉动刷新
		setRefreshListMode(PullToRefreshBase.Mode.DISABLED);

		// Reuses results kept from an earlier view of this fragment instead of requesting them
		// again.
		if (apply != null && apply.size() > 0) {
			refreshListView();
		} else {
			requestNetwork(true, "");
		}
	}

	@Override
	protected void requestRefresh() {
		// Sends "" rather than a null code when nothing has been typed.
		if (!TextUtils.isEmpty(contentStr)) {
			requestNetwork(false, contentStr);
		} else {
			requestNetwork(false, "");
		}
		inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0); // 隐藏软键盘
	}

	private void initView(View view) {
		editView = (EditText) view.findViewById(R.id.edit_title);
		editView.setHint(R.string.my_code_hint);
		imgClear = (ImageView) view.findViewById(R.id.img_delete);
		imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting "" also fires afterTextChanged, which resets contentStr to "" and hides
				// the search button before the full list is requested.
				editView.setText("");
				imgClear.setVisibility(View.GONE);
				requestNetwork(true, "");
			}
		});

		btnSearch = (Button) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isProtocolType = true;
				inputMethod.hideSoftInputFromWindow(editView.getWindowToken(),
						0); // 隐藏软键盘
				requestNetwork(true, contentStr);
			}
		});

		inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0); // 隐藏软键盘

		editView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 重新弹出输入法
				inputMethod.showSoftInput(editView, 0);
				// For example, typing "A1" sets contentStr to "A1" and shows the clear and search
				// buttons; deleting the last character hides both.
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

	@Override
	public void onResume() {
		super.onResume();
		MapLocationProxy.getInstance().startLocation(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MapLocationProxy.getInstance().stopLocation();
	}

	private void requestNetwork(boolean progress, String equCode) {
		// Reads the coordinates MapLocationProxy currently holds; they are sent as decimal text,
		// so 31.2 becomes "31.2".
		double lat = MapLocationProxy.getInstance().getGeoLat();
		double lng = MapLocationProxy.getInstance().getGeoLng();
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("equCode", equCode);
		requestParams.put("lng", String.valueOf(lng));
		requestParams.put("lat", String.valueOf(lat));

		requestHttpPost(Protocol.ProtocolType.YD_SEACH_EQU, requestParams,
				ApplyEntity.class);
		setProgressShown(progress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj,
			String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		ApplyEntity entity = (ApplyEntity) responseObj;
		// A success reply with a null result leaves both lists and the adapter untouched.
		if (entity.success == 1) {
			if (entity.result != null) {
				// Clearing before adding makes each response replace the earlier results instead
				// of adding to them.
				apply.clear();
				allApply.clear();
				if (entity.result != null) {
					apply.addAll(entity.result);
					allApply.addAll(entity.result);
				}
				refreshListView();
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
		// The empty hint appears only if apply is still empty, so results from an earlier search
		// stay visible after a failure.
		showNoDataHint();
	}

	private void refreshListView() {
		showNoDataHint();
		// A new adapter is built over allApply on each refresh.
		ApplyRecallAdapter<ApplyEntity.Applys> adapter = new ApplyRecallAdapter<ApplyEntity.Applys>(
				getActivity(), allApply);
		listView.setAdapter(adapter);
	}

	private void showNoDataHint() {
		// The hint shows only when apply is empty; otherwise the no-data layout is hidden.
		if (apply != null && apply.size() <= 0) {
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}
}
