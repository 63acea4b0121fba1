/*
 * Shows a device's code, store, phone, address, brand and model and lets the user confirm it into
 * stock. When the KEY_SEARCH argument is true the values come from the DeviceInfoCaChe singleton.
 * Otherwise a CC_SCAN post with the KEY_TYPE type and the optional "barcode" argument fetches
 * them. Both paths end in initView, which fills the views and wires the submit button to a
 * CC_INSTOCK2 post of the device id and type. onHttpSuccess tells the two replies apart by
 * protocol name, and the submit button stays disabled while the stock-in request is in flight.
 */
package com.veltanex.alym.ui.cangchu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.model.DeviceInfoCaChe;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.DeviceDetailsEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class DeviceDetailsFragment extends BaseHttpFragment {
    public static final String KEY_TYPE = "cc__rk_type";
    private RelativeLayout cc_rk_layout;
    private String typeStr;
    public static final String KEY_SEARCH = "cc_search";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_details, null);
        brand = (TextView) view.findViewById(R.id.device_sure_brand);
        model = (TextView) view.findViewById(R.id.device_sure_model);
        code = (TextView) view.findViewById(R.id.device_sure_code);
        name = (TextView) view.findViewById(R.id.device_sure_name);
        phone = (TextView) view.findViewById(R.id.device_sure_phone);
        address = (TextView) view.findViewById(R.id.device_sure_address);
        submit = (TextView) view.findViewById(R.id.btn_submit);
        cc_rk_layout = (RelativeLayout) view.findViewById(R.id.cc_rk_layout);
        return view;
    }

    @Override
    protected void bindClickEvent() {
        super.bindClickEvent();
        // typeStr must be read here before either request is built, since both requests send it as
        // "type".
        typeStr = getArguments().getString(KEY_TYPE);
        boolean isSearch=getArguments().getBoolean(KEY_SEARCH);
        DeviceInfoCaChe infoCaChe=DeviceInfoCaChe.getInstance();
        if(isSearch){
            cc_rk_layout.setVisibility(View.VISIBLE);
            initView(infoCaChe.getCode(), infoCaChe.getName(),infoCaChe.getTel(), infoCaChe.getAddress(),infoCaChe.getBrand(), infoCaChe.getModel(),"" +infoCaChe.getId());
        }else {
            // Until a scan reply or the cache fills the views, submit has no click listener from
            // this class.
            requestNetwork();
        }
    }

    private void requestNetwork() {
        String barCode = getArguments().getString("barcode");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", typeStr);
        // "uCode" is left out when no barcode was passed, so the server gets only the type.
        if (!TextUtils.isEmpty(barCode)) {
            params.put("uCode",barCode);
        }
        requestHttpPost(Protocol.ProtocolType.CC_SCAN, params, DeviceDetailsEntity.class);
        setProgressShown(true);
    }

    private void requestSubNetwork(String equId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("equId", equId);
        params.put("type", typeStr);
        requestHttpPost(Protocol.ProtocolType.CC_INSTOCK2, params, BaseEntity.class);
        setProgressShown(true);
        // Disabled so repeated taps cannot post the same stock-in twice; a rejected reply in
        // onHttpSuccess or a call to onHttpFailure enables it again.
        submit.setEnabled(false);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object object) {
        super.onHttpSuccess(urlType, object);
        // Compares the enum name as a string to route the reply to the matching cast; any other
        // protocol type is ignored.
        if(urlType.name().equals("CC_SCAN")){
            DeviceDetailsEntity entity = (DeviceDetailsEntity) object;
            if (entity.success == 1) {
                if (entity.result != null) {
                    cc_rk_layout.setVisibility(View.VISIBLE);
                    initView(entity.result.equCode, entity.result.storeName, entity.result.tel, entity.result.address, entity.result.equBrand, entity.result.equModel,entity.result.equId+"");
                }
            } else {
                String message = entity.message;
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.common_network_error);
                }
                // A rejected scan leaves nothing to show, so tapping the dialog finishes the
                // hosting activity.
                UiUtils.showDialog(getActivity(), message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        }else if(urlType.name().equals("CC_INSTOCK2")){
            BaseEntity entity = (BaseEntity) object;
            if (entity.success == 1) {
                UiUtils.showCrouton(getActivity(),entity.message , Style.CONFIRM);
                // On success the submit button is left disabled.
                finishAfterCrouton();
            } else {
                submit.setEnabled(true);
                String message = entity.message;
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.common_network_error);
                }
                UiUtils.showCrouton(getActivity(), message, Style.ALERT);
            }
        }

    }

    TextView brand,model,code,name,phone,address,submit;
    /**
     * The listener captures equId, so each call replaces the listener, and submit posts the id
     * from the latest call.
     */
    private void initView(String equCode, String storeName,String tel, String storeAddress, String equBrand, String equModel,final String equId){
        code.setText(equCode);
        name.setText(storeName);
        phone.setText(tel);
        address.setText(storeAddress);
        brand.setText(equBrand);
        model.setText(equModel);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubNetwork(equId);
            }
        });
    }

    @Override
    protected void onHttpFailure() {
        super.onHttpFailure();
        // Runs after any failed request, including the scan, where the button was never disabled.
        submit.setEnabled(true);
    }
}
