/*
 * Shows the same equipment record as NotificationDetailsFragment, fetched by the "id" argument
 * through COMMON_EQUBYID, but as eight plain label and value rows with no map or location. The
 * button posts PS_REEQU with only the id. The button is disabled while that request runs and
 * enabled again if the server rejects it, and a success shows the server message and finishes the
 * fragment. onHttpSuccess tells the two replies apart by their protocol type.
 */
package com.veltanex.alym.ui.peisong;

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
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.CodeEquByIdEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WNotificationDetailsFragment extends BaseHttpFragment {
    public long id;

    ListView listView;
    TextView submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_details, null);
        listView = (ListView) view.findViewById(R.id.lv_comment);
        submit = (TextView) view.findViewById(R.id.btn_submit);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The literal key must match the one the caller uses; WpeiSongFragment puts the id under
        // "id", and getLong yields 0 when the key is missing.
        id = getArguments().getLong("id");
        requestNetwork(true);
        // The label is set here after the view is built, and it differs from the one
        // NotificationDetailsFragment shows on the same layout.
        submit.setText(getString(R.string.ps_notification_details_lj));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubNetwork();
            }
        });
    }

    private void requestNetwork(boolean progress) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", String.valueOf(id));
        requestHttpPost(Protocol.ProtocolType.COMMON_EQUBYID, requestParams, CodeEquByIdEntity.class);
        setProgressShown(progress);
    }

    private void requestSubNetwork() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", String.valueOf(id));
        requestHttpPost(Protocol.ProtocolType.PS_REEQU, requestParams, BaseEntity.class);
        setProgressShown(true);
        // Blocks a second submit until the reply arrives; only the failure branch of onHttpSuccess
        // enables the button again.
        submit.setEnabled(false);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        if (urlType.name().equals("COMMON_EQUBYID")) {
            CodeEquByIdEntity entity = (CodeEquByIdEntity) responseObj;
            if (entity.success == 1) {
                // A success without a record leaves the list empty and shows no message.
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
        } else if (urlType == Protocol.ProtocolType.PS_REEQU) {
            BaseEntity entity = (BaseEntity) responseObj;
            if (entity.success == 1) {
                UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
                // No event is posted here; showing the crouton and finishing is the whole result
                // of a successful submit.
                finishAfterCrouton();
            } else {
                String msg = entity.message;
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_network_error);
                }
                UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
                submit.setEnabled(true);
            }
        }
    }

    /**
     * Builds the rows directly from the record, with three spaces between each label and its
     * value; a null field appears as the text "null" because string concatenation renders null
     * that way.
     */
    private void refreshListView(CodeEquByIdEntity.CodeEquById result) {
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.ps_store_name) + "   " + result.storeName);
        list.add(getString(R.string.ps_store_tel) + "   " + result.tel);
        list.add(getString(R.string.ps_store_address) + "   " + result.address);
        list.add(getString(R.string.ps_device_code) + "   " + result.equCode);
        list.add(getString(R.string.ps_device_model) + "   " + result.equModel);
        list.add(getString(R.string.ps_yedai_name) + "   " + result.yedai);
        list.add(getString(R.string.ps_yedai_tel) + "   " + result.yedaiTel);
        list.add(getString(R.string.ps_notification_timer) + "   " + DateUtils.getDateTime(Long.valueOf(result.lastTime)));
        // simple_list_item_1 shows each string as a single text row, and each reply replaces the
        // list's adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
    }
}
