/*
 * Lists equipment rows from ApplyEntity.Applys, showing each one's code, model and store name, and
 * turns a row tap into a request to pick a recall reason. The tap starts GeneralSubActivity with
 * three things: a title, the name of the fragment class to host, and the reason type, event type
 * and equipment id. These last values are stored under ApplyReasonFragment's argument keys. The
 * list passed in is kept in applys, and each item is cast to Applys when bound.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.ApplyEntity;
import com.veltanex.alym.ui.BaseCommonAdapter;
import com.veltanex.alym.ui.GeneralSubActivity;

import java.util.List;

/**
 * 设备申请撤架适配器
 *
 */
public class ApplyRecallAdapter<T> extends BaseCommonAdapter<T> {

	private List<T> applys;
	private Context context;

	public ApplyRecallAdapter(Context context, int layoutId, List<T> apply) {
		super(context, layoutId, apply);
		this.applys = apply;
		this.context = context;
	}

	public ApplyRecallAdapter(Context context, List<T> apply) {
		super(context, R.layout.item_apply, apply);
		this.applys = apply;
		this.context = context;
	}

	/**
	 * Maps null, "" and any casing of "null" to "" and returns every other string unchanged.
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
		TextView applyCode;
		TextView applyModel;
		TextView applyName;
		LinearLayout applyLayout;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.applyLayout = (LinearLayout) view
				.findViewById(R.id.layout_apply);
		viewHolder.applyCode = (TextView) view.findViewById(R.id.apply_code);
		viewHolder.applyModel = (TextView) view.findViewById(R.id.apply_model);
		viewHolder.applyName = (TextView) view
				.findViewById(R.id.apply_store_name);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		final ApplyEntity.Applys apply = (ApplyEntity.Applys) applys
				.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.applyCode.setText(apply.equCode);
		viewHolder.applyModel.setText(apply.equModel);
		viewHolder.applyName.setText(apply.storeName);
		// Only the applyLayout view takes taps, not the whole row view passed in.
		viewHolder.applyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						GeneralSubActivity.class);
				intent.putExtra("key_title",
						mContext.getString(R.string.apply_recall_reason));
				intent.putExtra("key_class",
						ApplyRepairReasonFragment.class.getName());
				// Type 1 selects which reason set ApplyReasonFragment requests, and event type 3
				// is sent with the submission; the repair adapter sends 0 and 1 under the same
				// keys.
				intent.putExtra(ApplyReasonFragment.KEY_APPLY_REASON_TYPE, 1);
				intent.putExtra(ApplyReasonFragment.KEY_SUB_REASON_TYPE, 3);
				intent.putExtra(ApplyReasonFragment.KEY_APPLY_REASON_Id, apply.equId);
				// The prompt text is read through the constructor's context, while the title and
				// the activity start go through the base class's mContext.
				intent.putExtra("apply_reason", context.getString(R.string.yedai_select_recall_reason));
				mContext.startActivity(intent);
			}
		});

	}

}
