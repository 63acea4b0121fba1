/*
 * Shows a single-choice list of ApplyReasonEntity.Reason rows, each with a radio icon and the
 * reason text, and reports which reason is picked. The checked state lives in each Reason's
 * isChecked field. bindView draws the icon from it, a row tap rewrites it across the whole list
 * and redraws, and checkedReason reads it back for the fragment that submits. Every list item is
 * cast to Reason, so T must be that type.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.ApplyReasonEntity;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

/**
 * 设备申请原因适配器
 *
 */
public class ApplyReasonAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;

	public ApplyReasonAdapter(Context context, int layoutId,
							  List<T> apply) {
		super(context, layoutId, apply);
		this.context = context;
	}

	public ApplyReasonAdapter(Context context, List<T> apply) {
		super(context, R.layout.item_apply_reason, apply);
		this.context = context;
	}
	
	/**
	 * Returns the reasonCode of the checked entry, or "" when none is checked. If several entries
	 * are checked, the last in list order wins: with entries 0 and 2 checked, entry 2's code is
	 * returned.
	 */
	public String checkedReason(){
		String reason = "";
		for(Object item : mListDatas){
			ApplyReasonEntity.Reason entry = (ApplyReasonEntity.Reason) item;
			if(entry.isChecked){
				reason = entry.reasonCode;
			}
		}
		return reason;
	}

	/**
	 * Maps null, "" and any casing of "null" to "" and returns every other string unchanged; for
	 * example, "NULL" becomes "" and "abc" stays "abc".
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
		ImageView applyIcom;
		TextView applyInfo;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.applyIcom = (ImageView) view.findViewById(R.id.iv_apply_reason_rb);
		viewHolder.applyInfo = (TextView) view.findViewById(R.id.tv_apply_reason_info);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		final ApplyReasonEntity.Reason reason = (ApplyReasonEntity.Reason) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.applyInfo.setText(reason.reason);
		// The icon is set in both branches so it always matches isChecked for this position.
		if(reason.isChecked){
			viewHolder.applyIcom.setBackgroundResource(R.drawable.iv_radiobtn_checked);
		}else{
			viewHolder.applyIcom.setBackgroundResource(R.drawable.iv_radiobtn_unchecked);
		}
		// 单选：只勾选被点击的原因
		view.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
			    for(Object item : mListDatas) {
			        ApplyReasonEntity.Reason entry = (ApplyReasonEntity.Reason) item;
			        // Only the tapped entry itself is checked, even if another has the same text.
			        if(entry == reason) {
			            entry.isChecked = true;
                    }else {
			            entry.isChecked = false;
                    }
                }

                // Redraws the list so every row's icon reflects the new isChecked values: the old
                // choice shows as unchecked and the tapped row as checked.
                notifyDataSetChanged();
			}
		});	
		
	}

}
