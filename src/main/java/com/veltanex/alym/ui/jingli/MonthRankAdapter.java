/*
 * Binds MonthRank items to rows of item_month_rank through BaseCommonAdapter's createViewHolder
 * and bindView pair. The type string given to the three-argument constructor chooses how each row
 * is shown. With type "2" the row shows a completion label and ybf as a percentage of amount. Any
 * other type shows a count label and ybf as a plain number. Every item is cast to
 * MonthRankEntity.MonthRank, so the list must hold only that type.
 */
package com.veltanex.alym.ui.jingli;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.MonthRankEntity;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class MonthRankAdapter<T> extends BaseCommonAdapter<T> {
	private Context context;
	/**
	 * Read in bindView for every row; only "2" selects the percentage display.
	 */
	private String typeStr;

	public MonthRankAdapter(Context context, int layoutId, List<T> newDevice) {
		super(context, layoutId, newDevice);
		this.context = context;
	}

	public MonthRankAdapter(Context context, List<T> newDevice, String type) {
		super(context, R.layout.item_month_rank, newDevice);
		this.context = context;
		typeStr = type;
	}

	/**
	 * Maps null, "" and the literal text "null" in any letter case to ""; other strings are
	 * returned unchanged.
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
		TextView name;
		TextView type;
		TextView number;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.tv_month_rank_name);
		viewHolder.type = (TextView) view.findViewById(R.id.tv_month_rank_type);
		viewHolder.number = (TextView) view.findViewById(R.id.tv_month_rank_number);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		MonthRankEntity.MonthRank monthRank = (MonthRankEntity.MonthRank) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		// Every row shows the yedai field as its name.
		viewHolder.name.setText(monthRank.yedai);
		if (typeStr.equals("2")) {
			viewHolder.type.setText(mContext.getString(R.string.jl_check_record_scan_wc));
			// A zero amount skips the division and shows 0.00%.
			if (monthRank.amount != 0) {
				// The float cast makes the division fractional; for example, ybf 3 and amount 8
				// give 0.375, which displays as 37.50%.
				float rate = (float) monthRank.ybf / monthRank.amount;
				DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
				// The rate is scaled to a percentage before formatting, and DecimalFormat rounds
				// it to two decimals using its default half-even mode.
				viewHolder.number.setText(decimalFormat.format(rate * 100) + "%");
			} else {
				viewHolder.number.setText("0.00%");
			}
		} else {
			// Outside type "2" the raw ybf value is shown with the count label.
			viewHolder.number.setText(String.valueOf(monthRank.ybf));
			viewHolder.type.setText(mContext.getString(R.string.jl_check_record_scan_number));
		}
	}
}
