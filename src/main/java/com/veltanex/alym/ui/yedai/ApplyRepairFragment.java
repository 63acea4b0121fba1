/*
 * Searches for equipment by code near the user's current position and shows the matches in a list
 * with pull-to-refresh turned off. requestNetwork posts the typed code together with the latitude
 * and longitude held by MapLocationProxy, which is started in onResume and stopped in onPause.
 * onHttpSuccess refills the shared apply list, and refreshListView rebuilds the adapter over it.
 * The search box controls the clear and search buttons through a text watcher, and the first load
 * and the clear button both send an empty code.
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

public class ApplyRepairFragment extends BaseRefreshListFragment {

	/**
	 * Belongs to the fragment, not the view, so a recreated view can show it again without a new
	 * request; onHttpSuccess empties and refills this same instance rather than replacing it.
	 */
	private List<ApplyEntity.Applys> apply = new ArrayList<ApplyEntity.Applys>();
	private EditText editView;
	private ImageView imgClear;
	private Button btnSearch;
	private InputMethodManager inputMethod;
	private String contentStr;
	boolean isProtocolType = false;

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
		setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
		// 如果已经有数据了，不需要再次获取
		if (apply != null && apply.size() > 0) {
			refreshListView();

		} else {
			// onViewCreated runs before onResume, so this first request reads whatever coordinates
			// MapLocationProxy already holds, not a fix started by this fragment.
			requestNetwork(true, "");
		}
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

	private void initView(View view) {

		editView = (EditText) view.findViewById(R.id.edit_title);
		editView.setHint(R.string.my_code_hint);

		imgClear = (ImageView) view.findViewById(R.id.img_delete);
		imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged, which hides both buttons; the
				// request that follows reloads the list with an empty code, as the first load
				// does.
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
				inputMethod.hideSoftInputFromWindow(
						editView.getWindowToken(), 0);
				// contentStr is kept current by the text watcher below, so this searches the text
				// exactly as last typed.
				requestNetwork(true, contentStr);
			}
		});
		inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);

		editView.addTextChangedListener(new TextWatcher() {
			// Runs after every edit: it copies the text into contentStr and shows the clear and
			// search buttons only while the box holds at least one character.
			public void afterTextChanged(Editable s) {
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

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

	}

	private void requestNetwork(boolean progress, String equCode) {
		// The coordinates are read from the shared location proxy at call time and sent as decimal
		// strings with the code in one POST whose reply is parsed as ApplyEntity.
		double lat = MapLocationProxy.getInstance().getGeoLat();
		double lng = MapLocationProxy.getInstance().getGeoLng();
		HashMap<String, String> requestParams = new HashMap<>();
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
		if (entity.success == 1) {
			if (entity.result != null) {
				// The list is replaced, not appended to, so repeated searches never pile up; a
				// null result leaves the previous list and adapter as they were.
				if (apply.size() > 0) {
					apply.clear();
				}
				apply.addAll(entity.result);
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
		// The list keeps its last contents on failure, so the no-data hint appears only if it was
		// already empty.
		showNoDataHint();
	}

	private void refreshListView() {
		showNoDataHint();
		// A new adapter is built over the same list instance each time, so it shows the latest
		// contents.
		ApplyRepairAdapter<ApplyEntity.Applys> adapter = new ApplyRepairAdapter<ApplyEntity.Applys>(
				getActivity(), apply);
		listView.setAdapter(adapter);

	}

	private void showNoDataHint() {
		// An empty list shows the no-data message and any content hides that layout; apply is
		// never reassigned, so the null check always passes.
		if (apply != null && apply.size() <= 0) {
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}

}
