/*
 * Shows a ranking list for a period picked in a spinner. Picking the entry at position n sets type
 * to the string n+1. That value is posted as the type parameter of the rank query. The parsed
 * MonthRankEntity returns through onHttpSuccess, which either rebuilds the list adapter or shows
 * the server message in an alert crouton. The current type stays in a field, so the new adapter
 * receives the same value that was requested.
 */
package com.veltanex.alym.ui.jingli;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.MonthRankEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;

public class MonthRankFragment extends BaseHttpFragment {

	ListView listView;
	TextView noDataHint;
	Spinner selectSpinner;
	/**
	 * Defaults to "1", the value of the first spinner entry; it is overwritten on every selection
	 * and handed to MonthRankAdapter when the list is rebuilt.
	 */
	private String type="1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_month_rank, null);
		listView = (ListView) view.findViewById(R.id.lv_comment);
		noDataHint = (TextView) view.findViewById(R.id.no_data_hint);
		selectSpinner = (Spinner) view.findViewById(R.id.month_rank_select);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String[] select = getResources().getStringArray(R.array.jl_check_record_selects);
		ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				select);
		selectSpinner.setAdapter(selectAdapter);
		// The spinner reports its initial selection once it is laid out, so this listener also
		// issues the first request; no other code here starts one.
		selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				type=String.valueOf(position+1);
				requestNetwork(type);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void requestNetwork(String type) {
		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("type", type);
		requestHttpPost(Protocol.ProtocolType.JL_QUERYRANK, requestParams, MonthRankEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		MonthRankEntity entity = (MonthRankEntity) responseObj;
		// Only success == 1 counts as success; a null result in that case leaves both the list and
		// the hint unchanged.
		if (entity.success == 1) {
			if (entity.result != null) {
				refreshListView(entity.result);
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
		// Passing null hides the empty-list hint, because the hint is shown only for a non-null
		// empty list.
		showNoDataHint(null);
	}

	private void refreshListView(List<MonthRankEntity.MonthRank> result) {
		showNoDataHint(result);
		// A new adapter is set on every response, so earlier rows are replaced rather than
		// appended.
		MonthRankAdapter<MonthRankEntity.MonthRank> adapter = new MonthRankAdapter<>(getActivity(), result, type);
		listView.setAdapter(adapter);
	}

	private void showNoDataHint(List<MonthRankEntity.MonthRank> result) {
		// Null counts as not empty: an empty list shows the hint, and anything else, null
		// included, hides it.
		if (result != null && result.size() <= 0) {
			noDataHint.setText(getString(R.string.list_no_data));
			noDataHint.setVisibility(View.VISIBLE);
		} else {
			noDataHint.setVisibility(View.GONE);
		}
	}

}
