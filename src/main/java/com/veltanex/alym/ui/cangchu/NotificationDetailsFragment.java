/*
 * Loads one record by the id in its arguments, shows it as labelled text lines in a list, and
 * offers a scan button. onViewCreated reads the id and posts the detail request. A successful
 * reply with a result fills the list; any other reply shows an alert crouton with the server
 * message or a generic network error. The scan button opens the capture screen, tagged for
 * outbound scanning and carrying the same id, and closes the host activity.
 */
package com.veltanex.alym.ui.cangchu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.ChuDetailEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.android.decoder.CaptureActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 详情
 *
 */
public class NotificationDetailsFragment extends BaseHttpFragment {
    
    /**
     * Argument key for the record id; onViewCreated reads the arguments without a check, so the
     * caller must supply them, and a missing key gives 0.
     */
    public static final String KEY_ID = "id";
    public long id ;
    ListView listView;
    TextView submit;
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_cc, null);
        listView = (ListView) view.findViewById(R.id.lv_comment);
        submit = (TextView) view.findViewById(R.id.btn_submit);
        submit.setBackgroundResource(R.drawable.common_button_green_s);
        submit.setText(getString(R.string.cc_scan));
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	id = getArguments().getLong(KEY_ID);
    	requestNetwork(true);
    	submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				//CC_CK 表示出库扫码
				intent.putExtra("value", "CC_CK");
				intent.putExtra("id", id);
				UiUtils.startActivity(getActivity(), intent);
				// Finishing here means leaving the scanner does not land back on this details
				// page.
				getActivity().finish();
			}
		});
    }
    
    private void requestNetwork(boolean showProgressbar) {
    	HashMap<String, String> requestParams = new HashMap<String, String>();
    	requestParams.put("id", String.valueOf(id));
    	// The reply arrives in onHttpSuccess, where it is cast to ChuDetailEntity.
    	requestHttpPost(Protocol.ProtocolType.CC_CHDETAIL, requestParams, ChuDetailEntity.class);
    	setProgressShown(showProgressbar);
    }
    
    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
    	super.onHttpSuccess(urlType, responseObj, rawString);
    	ChuDetailEntity entity = (ChuDetailEntity) responseObj;
    	// A reply with success == 1 but a null result changes nothing and shows no alert.
    	if (entity.success == 1) {
    		if (entity.result != null) {
    			refreshListView(entity.result);
			}
    	} else {
    		String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
    	}
    }

	private void refreshListView(ChuDetailEntity.ChuDetail result) {
		List<String> list = new ArrayList<String>();
		// Each row is the label, three spaces, then the value; a null field prints as "null"
		// through string concatenation.
		list.add(getString(R.string.ps_store_name) + "   " + result.storeName);
		list.add(getString(R.string.ps_store_tel) + "   " + result.tel);
		list.add(getString(R.string.ps_store_address) + "   " + result.address);
		list.add(getString(R.string.ps_device_model) + "   " + result.equModel);
		list.add(getString(R.string.ps_store_brand) + "   " + result.equBrand);
		list.add(getString(R.string.cc_device_count) + "   " + result.amount);
		list.add(getString(R.string.cc_yedai) + "   " + result.yedai);
		// The creation time is turned into display text by DateUtils.getDate rather than shown
		// raw.
		list.add(getString(R.string.ps_notification_timer) + "   " + DateUtils.getDate(result.createTime));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);
	}
    
}
