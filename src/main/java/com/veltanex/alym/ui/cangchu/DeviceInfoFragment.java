/*
 * Looks up a device during outbound scanning and lets the user go on to link it to a store. When
 * the view is created, the "id" and "barcode" arguments go into a CC_OUTSCAN post. A successful
 * reply fills a simple three-row list with the device code, brand and model and arms the submit
 * button. Submit opens RelationStoreFragment in GeneralSubActivity with the record id and device
 * code, then finishes this activity.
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
import com.veltanex.alym.network.response.DeviceInfoCKEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceInfoFragment extends BaseHttpFragment {
    public static final String KEY_ID = "id";
    /**
     * Read from the KEY_ID argument in onViewCreated; Bundle.getLong gives 0 when the argument is
     * absent.
     */
    public long id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_cc, null);
        listView = (ListView) view.findViewById(R.id.lv_comment);
        submit = (TextView) view.findViewById(R.id.btn_submit);
        submit.setBackgroundResource(R.drawable.common_button_green_s);
        submit.setText(getString(R.string.cc_relation_store));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        id = getArguments().getLong(KEY_ID);
        requestNetwork(true);
    }

    private void requestNetwork(boolean showPregress) {
        String barCode = getArguments().getString("barcode");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        // Unlike in the scan request of DeviceDetailsFragment, the barcode is put without an empty
        // check, so a missing argument leaves a null value under "uCode".
        params.put("uCode",barCode);
        requestHttpPost(Protocol.ProtocolType.CC_OUTSCAN, params, DeviceInfoCKEntity.class);
        setProgressShown(showPregress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object object, String result) {
        super.onHttpSuccess(urlType, object, result);
        DeviceInfoCKEntity entity = (DeviceInfoCKEntity) object;
        if (entity.success == 1) {
            if (entity.result != null) {
                // A success reply with no result changes nothing on screen and leaves submit
                // without a listener.
                refreshListView(entity.result);
            }
        } else {
            String message = entity.message;
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.common_network_error);
            }
            // A rejected lookup leaves no device to show, so tapping the dialog finishes the
            // activity.
            UiUtils.showDialog(getActivity(), message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    ListView listView;
    TextView submit;

    private void refreshListView(final DeviceInfoCKEntity.DeviceInfoCk result) {
        List<String> list = new ArrayList<String>();
        // Each row is the label, three spaces, then the value; a null field shows as the text
        // "null" through string concatenation.
        list.add(getString(R.string.ps_device_code) + "   " + result.equCode);
        list.add(getString(R.string.ps_store_brand) + "   " + result.equBrand);
        list.add(getString(R.string.ps_device_model) + "   " + result.equMode);
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
        listView.setAdapter(itemsAdapter);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                intent.putExtra("key_title",
                        getString(R.string.cc_confirm_info));
                intent.putExtra(
                        "key_class",
                        RelationStoreFragment.class.getName());
                intent.putExtra("id",result.id);
                intent.putExtra("equCode",result.equCode);
                UiUtils.startActivity(getActivity(), intent);
                // Finishing here removes this lookup screen from the back stack, so going back
                // from the store screen skips it.
                getActivity().finish();
            }
        });
    }

}
