/*
 * Lets a user request devices for a store. On setup it fetches the brand and model list and fills
 * two spinners from it. The user can then submit the store details and device count directly, or
 * store them in the DeviceInfoCaChe singleton and open a preview page. Both network replies come
 * back through onHttpSuccess, told apart by protocol type. The spinner listeners keep the chosen
 * ids and names in fields and share model lists built in initView, refilling them when the brand
 * changes. A RESULT_OK from the preview finishes the hosting activity with RESULT_OK too.
 */
package com.veltanex.alym.ui.yedai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.model.DeviceInfoCaChe;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.BrandModelEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddDeviceFragment extends BaseHttpFragment {

	/**
	 * Request code for the preview started from btnPreview and matched in onActivityResult; it is
	 * never assigned, so it holds the int default of 0.
	 */
	private int REQ_ADD_NEW;
	EditText deviceId;
	EditText deviceName;
	EditText deviceTel;
	EditText deviceAddr;
	TextView deviceCount;
	TextView btnMinus;
	TextView btnAdd;
	/**
	 * Assigned only in initView, so it stays null until the brand list has loaded.
	 */
	TextView btnSubmit;
	private Spinner addBrand;
	private Spinner addModel;

	/**
	 * Written by the spinner listeners and re-read from the spinners just before submit or
	 * preview; ids are kept as strings, the Str fields hold the shown names.
	 */
	private String equBrandId;
	private String equModelId;
	private String equBrandStr;
	private String equModelStr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_device, null);

		deviceId = (EditText) view.findViewById(R.id.add_id);
		deviceName = (EditText) view.findViewById(R.id.add_name);
		deviceTel = (EditText) view.findViewById(R.id.add_tel);
		deviceAddr = (EditText) view.findViewById(R.id.add_addr);
		deviceCount = (TextView) view.findViewById(R.id.edt_count);
		btnAdd = (TextView) view.findViewById(R.id.btn_add);
		btnMinus = (TextView) view.findViewById(R.id.btn_minus);
		addBrand = (Spinner) view.findViewById(R.id.add_brand);
		addModel = (Spinner) view.findViewById(R.id.add_model);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		// The brand and model list is requested as soon as click binding runs; the remaining
		// buttons and spinners are wired only when that reply reaches initView.
		requestBrandModel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the preview passes straight through to this fragment's own activity,
		// which then closes.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_ADD_NEW) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	private void requestSubNetwork() {

		String storeCodeStr = deviceId.getText().toString().trim();
		String storeNameStr = deviceName.getText().toString().trim();
		String telStr = deviceTel.getText().toString().trim();
		String addressStr = deviceAddr.getText().toString().trim();
		String count = deviceCount.getText().toString().trim();

		// Any failed check shows ps_device_alert and sends nothing; a count of zero passes this
		// check and gets its own message below.
		if (TextUtils.isEmpty(storeCodeStr) || TextUtils.isEmpty(storeNameStr)
				|| TextUtils.isEmpty(telStr) || TextUtils.isEmpty(telStr)
				|| TextUtils.isDigitsOnly(addressStr)
				|| TextUtils.isEmpty(count)) {
			UiUtils.showCrouton(getActivity(),
					getString(R.string.ps_device_alert), Style.ALERT);
		} else {
			if (Integer.parseInt(count) == 0) {
				UiUtils.showCrouton(getActivity(),
						getString(R.string.ps_device_count_alert), Style.ALERT);
			} else {

				HashMap<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("storeCode", storeCodeStr);
				requestParams.put("storeName", storeNameStr);
				requestParams.put("tel", telStr);
				requestParams.put("address", addressStr);
				requestParams.put("equModel", equModelId);
				requestParams.put("equBrand", equBrandId);
				requestParams.put("amount", count);

				// Submit stays disabled until a reply arrives. onHttpSuccess re-enables it when
				// success is not 1, and onHttpFailure re-enables it on a failed request.
				requestHttpPost(Protocol.ProtocolType.YD_APPLY_STORE_EQU,
						requestParams, BaseEntity.class);
				setProgressShown(true);
				btnSubmit.setEnabled(false);
			}
		}
	}

	/**
	 * 请求品牌型号数据
	 **/
	private void requestBrandModel() {
		// The request carries no parameters; the reply's result lists brands, each with its own
		// models.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.COMMON_GETMODEL, requestParams,
				BrandModelEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object response,
			String rawString) {
		super.onHttpSuccess(urlType, response, rawString);

		// Both requests share this callback, so the protocol type decides which entity class to
		// cast to.
		if (urlType == Protocol.ProtocolType.YD_APPLY_STORE_EQU) {
			BaseEntity entity = (BaseEntity) response;
			if (entity.success == 1) {
				UiUtils.showCrouton(getActivity(), entity.message,
						Style.CONFIRM);
				finishAfterCrouton();
			} else {
				btnSubmit.setEnabled(true);
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		} else if (urlType == Protocol.ProtocolType.COMMON_GETMODEL) {
			BrandModelEntity entity = (BrandModelEntity) response;
			if (entity.success == 1) {
				// Only a successful list builds the spinners and buttons; on failure they stay
				// unbound.
				initView(entity.result);
			} else {
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}

		}

	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// the submit button only exists once the brand list has loaded
		if (btnSubmit != null) {
			btnSubmit.setEnabled(true);
		}
	}

	private void initView(final List<BrandModelEntity.Brand> result) {
		View view = null;
		// getView() is null if the reply arrives after the fragment's view is gone, and then
		// nothing is bound.
		view = getView();
		if (view == null) {
			return;
		}

		TextView btnPreview = (TextView) view.findViewById(R.id.add_btn_preview);
		btnSubmit = (TextView) view.findViewById(R.id.add_btn_submit);

		btnMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = Integer.parseInt(deviceCount.getText().toString());
				// Minus stops at 0, and plus clamps at 500. For example, 0 - 1 leaves 0, and 500 +
				// 1 is set back to 500.
				if (count > 0) {
					count--;
				}

				deviceCount.setText(String.valueOf(count));
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = Integer.parseInt(deviceCount.getText().toString()
						.trim());

				count++;
				if (count >= 500) {
					count = 500;
				}

				deviceCount.setText(String.valueOf(count));

			}
		});

		// The four lists are captured by the listeners below and changed in place. brands and
		// brandIds follow result order. models and modelIds start with the first brand's models,
		// so the model spinner is filled before any brand selection arrives.
		final List<String> brands = new ArrayList<String>();
		final List<String> brandIds = new ArrayList<String>();
		final List<String> modelIds = new ArrayList<String>();
		final List<String> models = new ArrayList<String>();
		for (int i = 0; i < result.size(); i++) {
			brands.add(result.get(i).name);
			brandIds.add("" + result.get(i).id);
			if (i == 0) {
				for (BrandModelEntity.Brand.Model model : result.get(i).model) {
					models.add(model.name);
					modelIds.add("" + model.id);
				}
			}

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, brands);
		addBrand.setAdapter(adapter);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, models);
		addModel.setAdapter(adapter1);

		addBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				// Only the brand at position adds its models. Selecting the third brand, for
				// example, refills both lists from result.get(2).model, and a new adapter is set
				// over them.
				equBrandId = ""+result.get(position).id;
				equBrandStr= result.get(position).name;
				modelIds.clear();
				models.clear();
				for (int i = 0; i < result.size(); i++) {
					if (i == position) {
						for (BrandModelEntity.Brand.Model model : result.get(
								position).model) {
							models.add(model.name);
							modelIds.add("" + model.id);
						}
					}
				}
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, models);
				addModel.setAdapter(adapter1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		addModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				// position indexes both lists, which stay aligned because the brand listener fills
				// them together.
				equModelId = modelIds.get(position);
				equModelStr = models.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 没有选中的型号（没有品牌，或品牌下没有型号）时，与预览一样提示填写完整
				if (addModel.getSelectedItemId() == AdapterView.INVALID_ROW_ID) {
					UiUtils.showCrouton(getActivity(),
							getString(R.string.ps_device_alert), Style.ALERT);
					return;
				}
				// ArrayAdapter reports an item's position as its id, so the selected id doubles as
				// a list index: the second model gives id 1 and modelIds.get(1).
				equModelId = modelIds.get((int) addModel.getSelectedItemId());
				equBrandId = brandIds.get((int) addBrand.getSelectedItemId());
				requestSubNetwork();
			}
		});

		btnPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String storeCodeStr = deviceId.getText().toString().trim();
				String storeNameStr = deviceName.getText().toString().trim();
				String telStr = deviceTel.getText().toString().trim();
				String addressStr = deviceAddr.getText().toString().trim();
				String count = deviceCount.getText().toString().trim();

				// Beyond the submit checks, preview also needs equBrandStr and equModelStr, which
				// stay null until both spinners have reported a selection.
				if (TextUtils.isEmpty(storeCodeStr)
						|| TextUtils.isEmpty(storeNameStr)
						|| TextUtils.isEmpty(telStr) || TextUtils.isEmpty(telStr)
						|| TextUtils.isDigitsOnly(addressStr)
						|| TextUtils.isEmpty(count) || TextUtils.isEmpty(equBrandStr)
						|| TextUtils.isEmpty(equModelStr)
						|| addModel.getSelectedItemId() == AdapterView.INVALID_ROW_ID) {
					UiUtils.showCrouton(getActivity(),
							getString(R.string.ps_device_alert), Style.ALERT);
				} else {
					if (Integer.parseInt(count) == 0) {
						UiUtils.showCrouton(getActivity(),
								getString(R.string.ps_device_count_alert),
								Style.ALERT);
					} else {

						// The entered values are written into the DeviceInfoCaChe singleton before
						// the preview opens; names and ids come from the current spinner
						// selections, not the listener fields.
						DeviceInfoCaChe deviceInfoCaChe = DeviceInfoCaChe
								.getInstance();
						deviceInfoCaChe.setName(storeNameStr);
						deviceInfoCaChe.setAddress(addressStr);
						deviceInfoCaChe.setTel(telStr);
						
						equBrandStr = brands.get((int) addBrand.getSelectedItemId());
						deviceInfoCaChe.setBrand(equBrandStr);
						equModelStr = models.get((int) addModel.getSelectedItemId());
						deviceInfoCaChe.setModel(equModelStr);
						
						equModelId = modelIds
								.get((int) addModel.getSelectedItemId());
						equBrandId = brandIds.get((int) addBrand
								.getSelectedItemId());
						deviceInfoCaChe.setModelId(equModelId);
						deviceInfoCaChe.setBrandId(equBrandId);
						
						deviceInfoCaChe.setCount(count);
						deviceInfoCaChe.setCode(storeCodeStr);

						Intent intent = new Intent(getActivity(),
								GeneralSubActivity.class);
						intent.putExtra("key_title",
								getString(R.string.title_preview));
						intent.putExtra("key_class",
								PreviewDeviceFragment.class.getName());
						intent.putExtra("value", "add_new");
						// Started from the fragment rather than its activity, so the result comes
						// back to onActivityResult here with REQ_ADD_NEW.
						AddDeviceFragment.this.startActivityForResult(intent,
								REQ_ADD_NEW);

					}
				}
			}
		});

	}

}
