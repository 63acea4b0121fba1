/*
 * Shows one record fetched by the id and equipment code in its arguments, and confirms it with a
 * button. onViewCreated posts the relation request; its reply fills the list and only then wires
 * the button, whose click posts the confirm request with the record's id and code. onHttpSuccess
 * branches on the request type. A confirm reply shows the server message, posts "event_ck" on the
 * event bus on success, and calls finishAfterCrouton either way.
 */
package com.veltanex.alym.ui.cangchu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.ChuDetailEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关联存储
 * 
 *
 */
public class RelationStoreFragment extends BaseHttpFragment {
	
	/**
	 * Argument keys; both values are read from getArguments() without a check, so the caller must
	 * supply the bundle.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_EQUCODE = "equCode";
	public long id ;
	ListView listView;
	TextView submit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification_cc, null);
		listView = (ListView) view.findViewById(R.id.lv_comment);
		submit = (TextView) view.findViewById(R.id.btn_submit);
		submit.setBackgroundResource(R.drawable.common_button_green_s);
		submit.setText(getString(R.string.cc_confirm_ck));
		return view;
	}
	
	@Override
	public  void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    	id = getArguments().getLong(KEY_ID);
    	requestNetwork(true);
	}
	
	//获取存储详情
	private void requestNetwork(boolean showProgressbar) {
    	// A missing code key gives null, which is put into the request map as is.
    	String equCode = getArguments().getString(KEY_EQUCODE);
    	HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(id));
		requestParams.put("equCode", equCode);
    	requestHttpPost(Protocol.ProtocolType.CC_RELATION, requestParams, ChuDetailEntity.class);
    	setProgressShown(showProgressbar);
    }
	
	//扫描出库
	private void requestNetwork(Long id, String equCode) {
    	HashMap<String, String> requestParams = new HashMap<String, String>();
    	requestParams.put("id", String.valueOf(id));
    	requestParams.put("equCode", equCode);
    	requestHttpPost(Protocol.ProtocolType.CC_CONFIRM, requestParams, BaseEntity.class);
    	setProgressShown(true);
    	submit.setEnabled(false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		if (urlType == Protocol.ProtocolType.CC_CONFIRM) {
			BaseEntity entity = (BaseEntity) responseObj;
			String msg = entity.message;
			if (entity.success == 1) {
				UiUtils.showCrouton(getActivity(), msg, Style.CONFIRM);
				EventBus.getDefault().post("event_ck");
			} else {
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
			// Called for both outcomes, so a failed confirm also leads to finishAfterCrouton.
			finishAfterCrouton();
		} else if (urlType == Protocol.ProtocolType.CC_RELATION) {
			ChuDetailEntity entity = (ChuDetailEntity) responseObj;
			// A failed relation load leaves the button without a click listener, so tapping it
			// sends nothing.
			if (entity.success == 1 && entity.result != null) {
	    		refreshListView(entity.result);
			} else {
				UiUtils.showCrouton(getActivity(), entity.message, Style.ALERT);
			}
		}
	}
	@Override
	protected void onHttpFailure() {
		super.onHttpFailure();
		// Re-enables the button after a failed request so the confirm can be sent again.
		submit.setEnabled(true);
	}
	
	private void refreshListView(final ChuDetailEntity.ChuDetail result) {
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.ps_store_name) + "   " + result.storeName);
		list.add(getString(R.string.ps_store_tel) + "   " + result.tel);
		list.add(getString(R.string.ps_store_address) + "   " + result.address);
		list.add(getString(R.string.ps_device_code) + "   " + result.equCode);
		list.add(getString(R.string.ps_store_brand) + "   " + result.equBrand);
		list.add(getString(R.string.ps_device_model) + "   " + result.equModel);
		list.add(getString(R.string.cc_yedai) + "   " + result.yedai);
		list.add(getString(R.string.ps_notification_timer) + "   " + DateUtils.getDate(result.createTime));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the id and code from the server's record rather than those in the
				// arguments.
				requestNetwork(Long.valueOf(result.id), result.equCode);
			}
		});
		
	}

}
