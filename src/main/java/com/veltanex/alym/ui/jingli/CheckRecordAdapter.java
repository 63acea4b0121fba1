/*
 * Binds each check record to a row of item_check_record through BaseCommonAdapter, which calls
 * createViewHolder to look up the row's text views once and bindView to fill them for each
 * position. The generic T is only nominal: bindView casts every item to
 * CheckRecordEntity.CheckRecord, so the list must hold only that type. The two-argument
 * constructor fixes the row layout, and the other one lets the caller choose it.
 */
package com.veltanex.alym.ui.jingli;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.CheckRecordEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class CheckRecordAdapter<T> extends BaseCommonAdapter<T> {
	private Context context;

	public CheckRecordAdapter(Context context, int layoutId, List<T> newDevice) {
		super(context, layoutId, newDevice);
		this.context = context;
	}

	public CheckRecordAdapter(Context context, List<T> newDevice) {
		super(context, R.layout.item_check_record, newDevice);
		this.context = context;
	}

	/**
	 * Maps null, "" and the literal text "null" in any letter case to ""; for example "NULL"
	 * becomes "" and "abc" is returned unchanged.
	 */
	String filterNullString(String rawString) {
		if (TextUtils.isEmpty(rawString)) {
			rawString = "";
		} else if (rawString.equalsIgnoreCase("null")) {
			rawString = "";
		}
		return rawString;
	}

	class ViewHolder {
		TextView code;
		TextView model;
		TextView storeName;
		TextView name;
		TextView situation;
		TextView lastVisit;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.code = (TextView) view.findViewById(R.id.jl_check_record_code);
		viewHolder.model = (TextView) view.findViewById(R.id.jl_check_record_model);
		viewHolder.storeName = (TextView) view.findViewById(R.id.jl_check_record_store_name);
		viewHolder.name = (TextView) view.findViewById(R.id.jl_check_record_name);
		viewHolder.situation = (TextView) view.findViewById(R.id.tv_jl_check_record_qk);
		viewHolder.lastVisit = (TextView) view.findViewById(R.id.tv_jl_check_record_bf_timer);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		// A list item of any other type throws ClassCastException here.
		CheckRecordEntity.CheckRecord checkRecord = (CheckRecordEntity.CheckRecord) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.code.setText(checkRecord.equCode);
		viewHolder.model.setText(checkRecord.equModel);
		viewHolder.storeName.setText(checkRecord.storeName);
		// The view named name shows the yedai field, not storeName.
		viewHolder.name.setText(checkRecord.yedai);
		viewHolder.situation.setText(checkRecord.reason);
		// createTime goes through Long.valueOf and is then formatted by DateUtils.getDateTime.
		viewHolder.lastVisit.setText(DateUtils.getDateTime(Long.valueOf(checkRecord.createTime)));
	}
}
