/*
 * Fills each row of a list of outbound stock records: createViewHolder looks up the row's four
 * text views once per row view, and bindView casts the item at the position to ChuKuEntity.ChuKu
 * and writes each value after its localized label. The adapter is generic in T, but bindView only
 * works when the list holds ChuKuEntity.ChuKu items.
 */
package com.veltanex.alym.ui.cangchu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.ChuKuEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class ChuKuAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;

	public ChuKuAdapter(Context context, int layoutId, List<T> datas) {
		super(context, layoutId, datas);
		this.context = context;

	}

	/**
	 * Uses the item_ps_list row layout, which must contain the view ids that createViewHolder
	 * looks up.
	 */
	public ChuKuAdapter(Context context, List<T> datas) {
		super(context, R.layout.item_ps_list, datas);
		this.context = context;
	}

	/**
	 * Maps null, "" and any casing of the text "null" to "", and returns every other string
	 * unchanged.
	 */
	String filterNullString(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else if (str.equalsIgnoreCase("null")) {
			return "";
		}
		return str;
	}

	@Override
	protected Object createViewHolder(View convertView, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) convertView.findViewById(R.id.ps_type_storeName);
		viewHolder.model = (TextView) convertView.findViewById(R.id.ps_equCode);
		viewHolder.timer = (TextView) convertView.findViewById(R.id.ps_equModel);
		viewHolder.count = (TextView) convertView.findViewById(R.id.ps_createTime);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View convertView) {
		ChuKuEntity.ChuKu item = (ChuKuEntity.ChuKu) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.name.setText(mContext.getString(R.string.device_store_name) + " " + item.storeName);
		viewHolder.model.setText(mContext.getString(R.string.ps_device_model) + " " + item.equModel);
		viewHolder.count.setText(mContext.getString(R.string.cc_device_count) + " " + item.amount);
		// createTime must convert through Long.valueOf before DateUtils formats it.
		viewHolder.timer.setText(mContext.getString(R.string.ps_notification_timer) + " "
				+ DateUtils.getDateTime(Long.valueOf(item.createTime)));
	}

	class ViewHolder {

		TextView name, model, count, timer;

	}

}
