/*
 * Offers three equipment requests: a new device, a repair report and a recall. The new-device
 * entry opens its own activity. The other two open GeneralSubActivity with a title under key_title
 * and the fragment's class name under key_class, the same two extras DeviceInfoFragment uses to
 * host InfoMaintainFragment.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

public class EquipmentsFragment extends BaseHttpFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_equipments, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView applyNewDevice = (TextView) view
				.findViewById(R.id.apply_new_device);
		TextView applyRepair = (TextView) view
				.findViewById(R.id.apply_repair_report);
		TextView applyRecall = (TextView) view.findViewById(R.id.apply_recall);
		// 申请新设备
		applyNewDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ApplyNewDeviceActivity.class);
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		// 故障报修
		applyRepair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GeneralSubActivity.class);
				intent.putExtra("key_title",
						getString(R.string.apply_repair_report));
				intent.putExtra("key_class",
						ApplyRepairFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		// 申请召回
		applyRecall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GeneralSubActivity.class);
				intent.putExtra("key_title",
						getString(R.string.apply_recall));
				// The recall entry is built the same way as the repair entry, so another hosted
				// screen needs only its own title string and fragment class name.
				intent.putExtra("key_class",
						ApplyRecallFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
	}
}
