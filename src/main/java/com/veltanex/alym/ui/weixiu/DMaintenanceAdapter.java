/*
 * Binds repair-notification entries into list rows: createViewHolder looks up a row view's four
 * TextViews once, and bindView fills them from the entry at the given position. The type parameter
 * is not checked, because bindView casts every item to DMianenanceEntity.DMianenance.
 */
package com.veltanex.alym.ui.weixiu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.DMianenanceEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class DMaintenanceAdapter<T> extends BaseCommonAdapter<T> {
	private Context context;

	public DMaintenanceAdapter(Context context, int layoutId,
							   List<T> apply) {
		super(context, layoutId, apply);
		this.context = context;
	}

	/**
	 * Uses the item_dmaintenance row layout; a layout given to the other constructor must still
	 * hold the four ids looked up below.
	 */
	public DMaintenanceAdapter(Context context, List<T> apply) {
		super(context, R.layout.item_dmaintenance, apply);
		this.context = context;
	}

	/**
	 * Turns null, the empty string and the text "null" in any letter case into the empty string,
	 * and returns any other string unchanged.
	 */
	String filterNullString(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		} else if (str.equalsIgnoreCase("null")) {
			str = "";
		}
		return str;
	}

	@Override
	protected Object createViewHolder(View rowView, Object data) {
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.name = (TextView) rowView.findViewById(R.id.dmaintenance_name);
		viewHolder.address = (TextView) rowView.findViewById(R.id.dmaintenance_address);
		viewHolder.model = (TextView) rowView.findViewById(R.id.dmaintenance_model);
		viewHolder.timer = (TextView) rowView.findViewById(R.id.dmaintenance_timer);
		return viewHolder;
	}

	@Override
	protected void bindView(Object rowViewHolder, int position, View view) {
		DMianenanceEntity.DMianenance dmin = (DMianenanceEntity.DMianenance) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) rowViewHolder;
		viewHolder.name.setText(dmin.storeName);
		viewHolder.address.setText(dmin.address);
		viewHolder.model.setText(dmin.equModel);
		// createTime passes through Long.valueOf before DateUtils formats it.
		viewHolder.timer.setText(DateUtils.getDateTime(Long.valueOf(dmin.createTime)));
	}

	class ViewHolder {
		TextView name, address, model, timer;
	}
}
