/*
 * Lets the user pick a brand and model from a server list and enter start and end codes, then
 * hands them to a confirm page. bindClickEvent sends the model request; initView fills both
 * spinners from the reply, the brand listener rebuilds the model list, and the model listener
 * tracks the chosen model id. Submit checks the inputs, writes them into the shared
 * DeviceSureCaChe singleton and opens DeviceSureFragment for a result. A return with request code
 * RESULT closes this activity as well.
 */
package com.veltanex.alym.ui.cangchu;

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
import com.veltanex.alym.model.DeviceSureCaChe;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BrandModelEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 采购时选择品牌
 *
 */
public class ProcurementDeviceFragment extends BaseHttpFragment {
	/**
	 * Request code for the confirm page; onActivityResult finishes on it whatever the result code.
	 */
	public static final int RESULT = 101;
    Spinner addBrand;
    Spinner addModel;
    EditText start;
    EditText end;
    TextView submit;
    /**
     * Brand and model ids as strings, set by the spinner listeners; they stay null until a
     * selection event arrives, and the submit check treats that as missing.
     */
    private String equBrandStr;
    private String equModelStr;
    /**
     * Singleton that the submit handler fills before opening the confirm page.
     */
    private DeviceSureCaChe deviceSureCaChe=DeviceSureCaChe.getInstance();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == RESULT) {
    		getActivity().finish();
		}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.fragment_procurement_device, null);
        addBrand = (Spinner) view.findViewById(R.id.add_brand);
        addModel = (Spinner) view.findViewById(R.id.add_model);
        start = (EditText) view.findViewById(R.id.edt_procurement_start);
        end = (EditText) view.findViewById(R.id.edt_procurement_end);
        submit = (TextView) view.findViewById(R.id.add_btn_submit);
        return view;
    }

    @Override
    protected void bindClickEvent() {
    	super.bindClickEvent();
    	// The request is sent from bindClickEvent, so the spinners are filled only once the reply
    	// arrives.
    	requestNetwork();
    }
    
    private void requestNetwork() {
    	HashMap<String, String> requestParams = new HashMap<String, String>();
    	requestHttpPost(Protocol.ProtocolType.COMMON_GETMODEL, requestParams, BrandModelEntity.class);
    	setProgressShown(true);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
    	super.onHttpSuccess(urlType, responseObj);
    	BrandModelEntity entity = (BrandModelEntity) responseObj;
    	if (entity.success == 1) {
			initView(entity.result);
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
    }

	/**
	 * The four lists run in parallel: brands[i] pairs with brandIds[i] and models[j] with
	 * modelIds[j]. Models start as those of brand 0, and an empty result leaves both spinners
	 * empty.
	 */
	private void initView(final List<BrandModelEntity.Brand> result) {
		final List<String> brands = new ArrayList<String>();
		final List<String> brandIds = new ArrayList<String>();
		final List<String> models = new ArrayList<String>();
		final List<String> modelIds = new ArrayList<String>();
		for (int i = 0; i < result.size(); i++) {
			brands.add(result.get(i).name);
			brandIds.add(result.get(i).id + "");
			if(i == 0){
				for (BrandModelEntity.Brand.Model model: result.get(i).model) {
					models.add(model.name);
					modelIds.add(model.id + "");
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, brands);
		addBrand.setAdapter(adapter);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, models);
		addModel.setAdapter(adapter1);
		addBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Clearing the model id forces a fresh model selection before submit can pass.
				equBrandStr = brandIds.get(position);
				equModelStr = null;
				models.clear();
				modelIds.clear();
				// Refills the model lists with the models of the brand at this position. A new
				// adapter is set so the model spinner shows them, and its selection sets the model
				// id again; a brand without models leaves it empty for the submit check.
				for (int i = 0; i < result.size(); i++) {
					if (i == position) {
						for (BrandModelEntity.Brand.Model model: result.get(position).model) {
							models.add(model.name);
							modelIds.add(model.id + "");
						}
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, models);
				addModel.setAdapter(adapter);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		addModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes modelIds directly because the adapter lists the models in
				// the same order.
				equModelStr = modelIds.get(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String startStr = start.getText().toString();
				String endStr = end.getText().toString();
				
				// Checks run in order and stop at the first failure: both codes present, both ids
				// chosen, then each code exactly 12 characters. Example: start "123456789012" with
				// end "12345" fails the end-length check.
				if (TextUtils.isEmpty(startStr) || TextUtils.isEmpty(endStr)) {
					UiUtils.showCrouton(getActivity(), getString(R.string.ps_device_rk_alert), Style.ALERT);
					return;
				}
				if (TextUtils.isEmpty(equModelStr) || TextUtils.isEmpty(equBrandStr)) {
					UiUtils.showCrouton(getActivity(), getString(R.string.ps_device_alert), Style.ALERT);
					return;
				}
				if (startStr.length() != 12) {
					UiUtils.showCrouton(getActivity(), getString(R.string.cc_ruku_edt_procurement_alert), Style.ALERT);
					return;
				}
				if (endStr.length() != 12) {
					UiUtils.showCrouton(getActivity(), getString(R.string.cc_ruku_edt_procurement_alert), Style.ALERT);
					return;
				}
				if (endStr.length() != startStr.length()) {
					UiUtils.showCrouton(getActivity(), getString(R.string.cc_ruku_edt_is_equal), Style.ALERT);
					return;
				}
				// ArrayAdapter uses the position as the item id, so the selected item id is the
				// model's index into modelIds and models.
				equModelStr = modelIds.get((int)addModel.getSelectedItemId());
				deviceSureCaChe.setBrandId(equBrandStr);
				deviceSureCaChe.setModelId(equModelStr);
				// Display names are stored beside the ids in the singleton.
				deviceSureCaChe.setBrand(addBrand.getSelectedItem().toString());
				deviceSureCaChe.setModel(models.get((int)addModel.getSelectedItemId()));
				deviceSureCaChe.setStart(startStr);
				deviceSureCaChe.setEnd(endStr);
				
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_class", DeviceSureFragment.class.getName()); //要加载的fragment
				intent.putExtra("key_title",getString(R.string.cc_ruku_procurement_sure_ok)); 
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, RESULT);
			}
		});
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
