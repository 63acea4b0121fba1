/*
 * Confirms a stock-in of a range of device codes held in the DeviceSureCaChe singleton.
 * bindClickEvent shows the brand, model, start and end codes and the number of devices in the
 * range, then arms the submit button. Submit posts CC_INSTOCK with the brand id, model id and both
 * codes. The reply either shows a confirmation and closes the screen, or re-enables the button
 * with an error. Nothing is fetched here, so the cache must be filled before this fragment binds
 * its events.
 */
package com.veltanex.alym.ui.cangchu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.model.DeviceSureCaChe;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class DeviceSureFragment extends BaseHttpFragment {
    public static final String FINISH_KEY = "get_finish";
    /**
     * Read in bindClickEvent for display and again in requestSubNetwork for the posted ids and
     * codes.
     */
    private DeviceSureCaChe deviceSureCaChe = DeviceSureCaChe.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_sure, null);
        brand = (TextView) view.findViewById(R.id.device_sure_code);
        model = (TextView) view.findViewById(R.id.device_sure_model);
        start = (TextView) view.findViewById(R.id.device_sure_start);
        end = (TextView) view.findViewById(R.id.device_sure_end);
        count = (TextView) view.findViewById(R.id.device_sure_count);
        submit = (TextView) view.findViewById(R.id.btn_submit);
        return view;
    }

    @Override
    protected void bindClickEvent() {
        super.bindClickEvent();
        if (deviceSureCaChe != null) {
            brand.setText(deviceSureCaChe.getBrand());
            model.setText(deviceSureCaChe.getModel());
            start.setText(getString(R.string.cc_ruku_procurement_start) + deviceSureCaChe.getStart());
            end.setText(getString(R.string.cc_ruku_procurement_end) + deviceSureCaChe.getEnd());
            // Only the last four characters count. Example: "AB0012" to "AB0020" gives 12 and 20,
            // so the count is 9.
            int startInt, endInt;
            try {
                // substring takes the last four characters, and Integer.valueOf accepts leading
                // zeros. A code shorter than four characters throws IndexOutOfBoundsException and
                // lands in the catch below.
                startInt = Integer.valueOf(deviceSureCaChe.getStart().substring(deviceSureCaChe.getStart().length() - 4, deviceSureCaChe.getStart().length()));
                endInt = Integer.valueOf(deviceSureCaChe.getEnd().substring(deviceSureCaChe.getEnd().length() - 4, deviceSureCaChe.getEnd().length()));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // 编码末四位不是数字：数量记为负数，同结束编码在起始编码之前一样提示，不能提交
                startInt = 1;
                endInt = -1;
            }
            // countInt is final so the click listener below can check it again at tap time.
            final int countInt = (endInt - startInt) + 1;
            // A count below one means the end comes before the start. Equal codes give 1.
            if ((endInt - startInt) + 1 < 1) {
                count.setText(getString(R.string.cc_ruku_devce_alert));
            } else {
                count.setText(String.format(getString(R.string.cc_ruku_devce_count), countInt));
            }

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countInt < 1) {
                        UiUtils.showCrouton(getActivity(), getString(R.string.cc_ruku_devce_alert), Style.ALERT);
                    } else {
                        // Result code 101 is set before the request is sent. The calling activity
                        // receives it whenever this activity finishes after a valid tap, whatever
                        // the server replies.
                        getActivity().setResult(101);
                        requestSubNetwork();
                    }
                }
            });

        }

    }

    private void requestSubNetwork() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Ids are sent for brand and model, while the view shows the values from getBrand and
        // getModel.
        params.put("equBrand", deviceSureCaChe.getBrandId());
        params.put("equModel", deviceSureCaChe.getModelId());
        params.put("startCode", deviceSureCaChe.getStart());
        params.put("endCode", deviceSureCaChe.getEnd());
        requestHttpPost(Protocol.ProtocolType.CC_INSTOCK, params, BaseEntity.class);
        setProgressShown(true);
        // Re-enabled by onHttpSuccess on a rejected reply or by onHttpFailure; on success it stays
        // disabled.
        submit.setEnabled(false);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object object) {
        super.onHttpSuccess(urlType, object);
        BaseEntity entity = (BaseEntity) object;
        if (entity.success == 1) {
            UiUtils.showCrouton(getActivity(),entity.message , Style.CONFIRM);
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

    @Override
    protected void onHttpFailure() {
        super.onHttpFailure();
        submit.setEnabled(true);

    }

    TextView brand, model, start, end, count, submit;
}
