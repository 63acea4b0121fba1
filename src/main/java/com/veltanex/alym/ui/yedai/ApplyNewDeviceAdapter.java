/*
 * Binds each store row's name, phone and address. On a tap, it opens GeneralSubActivity hosting
 * AddStoreDeviceFragment, passing that store's id, code, name, phone and address as extras.
 * Although the adapter is generic, bindView casts every item to ApplyNewDevEntity.ApplyNew, so it
 * only works with lists of that type.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.ApplyNewDevEntity;
import com.veltanex.alym.ui.BaseCommonAdapter;
import com.veltanex.alym.ui.GeneralSubActivity;

import java.util.List;

public class ApplyNewDeviceAdapter<T> extends BaseCommonAdapter<T> {

	/**
	 * Same list the base adapter receives; bindView reads items from it by position.
	 */
	private List<T> newDevices;
	private Context context;

	public ApplyNewDeviceAdapter(Context context, int itemLayoutId,List<T> newDevice) {
		super(context, itemLayoutId, newDevice);
		newDevices = newDevice;
		this.context = context;
	}

	public ApplyNewDeviceAdapter(Context context, List<T> newDevice) {
		super(context, R.layout.item_apply_new_device, newDevice);
		newDevices = newDevice;
		this.context = context;
	}

	/**
	 * Turns null, empty, or the text "null" in any letter case into an empty string and returns
	 * any other value unchanged.
	 */
	String filterNullString(String str) {
		if (TextUtils.isEmpty(str))
			return "";
		else if (str.equalsIgnoreCase("null"))
			return "";
		else
			return str;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder holder = new ViewHolder();
		holder.applyLayout = (LinearLayout) view.findViewById(R.id.layout_apply_new_device);
		holder.applyName = (TextView) view.findViewById(R.id.apply_store_name);
		holder.applyTel = (TextView) view.findViewById(R.id.apply_tel);
		holder.applyAddr = (TextView) view.findViewById(R.id.apply_addr);
		return holder;
	}

	@Override
	protected void bindView(Object viewHolder, int position, View view) {
		final ApplyNewDevEntity.ApplyNew newDevice = (ApplyNewDevEntity.ApplyNew) newDevices.get(position);
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.applyName.setText(newDevice.name);
		holder.applyTel.setText(newDevice.tel);
		holder.applyAddr.setText(newDevice.addr);
		holder.applyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到申请设备号向导页面
				Intent intent = new Intent(mContext, GeneralSubActivity.class);
				intent.putExtra("key_title", newDevice.name);
				intent.putExtra("key_class", AddStoreDeviceFragment.class.getName());
				// These extra keys match the KEY_ID, KEY_CODE, KEY_NAME, KEY_TEL and KEY_ADDR
				// values that AddStoreDeviceFragment's initView reads.
				intent.putExtra("equId", newDevice.id);
				intent.putExtra("code", newDevice.storeCode);
				intent.putExtra("name", newDevice.name);
				intent.putExtra("tel", newDevice.tel);
				intent.putExtra("addr", newDevice.addr);
				// Started without a result, so this list is not refreshed when the application
				// flow finishes.
				mContext.startActivity(intent);
			}
		});

	}

	class ViewHolder {
		LinearLayout applyLayout;
		TextView applyName;
		TextView applyTel;
		TextView applyAddr;
	}

}
