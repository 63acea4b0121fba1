/*
 * Looks up a device by the barcode in the fragment arguments, posting it as uCode to WX_CHECKSCAN,
 * and fills and shows the details layout when the lookup succeeds. The camera icon opens
 * TakePhotoActivity, and the returned path is kept in photoPath and shown in the icon. Two
 * buttons, wired only after a successful lookup, each send the device id with type "1" or "2"
 * through an UploadTask, along with the photo if its file exists. They stay disabled while a
 * submission is pending, and finishAfterCrouton runs when one is confirmed.
 */
package com.veltanex.alym.ui.weixiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.DeviceInfoWxEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.yedai.TakePhotoActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：维修设备信息
 */
public class DeviceInfoFragment extends BaseHttpFragment {

    /**
     * requestNetwork reads the barcode under this key with getArguments(), so arguments must be
     * set before the fragment is shown.
     */
    public final static String KEY_BARCODE = "barcode";
    /**
     * Set only by a successful photo result; requestSubNetwork attaches the file only if it still
     * exists on disk.
     */
    private String photoPath;

    private TextView code, model, name, address, tel, xcwx, fcwx;
    private ImageView camer;
    private RelativeLayout device_details_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wx_device_info, null);
        code = (TextView) view.findViewById(R.id.device_code);
        model = (TextView) view.findViewById(R.id.device_model);
        name = (TextView) view.findViewById(R.id.device_name);
        address = (TextView) view.findViewById(R.id.device_address);
        tel = (TextView) view.findViewById(R.id.device_tel);
        camer = (ImageView) view.findViewById(R.id.iv_infor_maintian_icon);
        xcwx = (TextView) view.findViewById(R.id.device_dmain_xcwx);
        fcwx = (TextView) view.findViewById(R.id.device_dmain_fcwx);
        device_details_layout = (RelativeLayout) view.findViewById(R.id.device_info);

        return view;
    }

    @Override
    protected void bindClickEvent() {
        super.bindClickEvent();

        // The two submit buttons get no listener here; initView wires them only after a successful
        // lookup.
        requestNetwork();
        camer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(getActivity(), TakePhotoActivity.class);
                startActivityForResult(openCameraIntent, REQ_PHOTO);
            }
        });
    }

    /**
     * Left at its default of 0 and used both to open the photo screen and to recognise its result.
     */
    private int REQ_PHOTO;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-empty "file_name" extra replaces photoPath and the preview;
        // a cancelled photo keeps the earlier path.
        if (requestCode == REQ_PHOTO && resultCode == Activity.RESULT_OK) {
            photoPath = data.getStringExtra("file_name");
            if (!TextUtils.isEmpty(photoPath)) {
                Bitmap bm = getLoacalBitmap(photoPath);
                camer.setImageBitmap(bm);
            }
        }

    }

    /**
     * The stream is closed in finally even if decoding throws. A missing or unreadable file is
     * caught as IOException and gives null, as does content BitmapFactory cannot decode, and a
     * null bitmap leaves the ImageView empty.
     */
    public static Bitmap getLoacalBitmap(String url) {

        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
            } finally {
                fis.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void requestNetwork() {
        String barCode = getArguments().getString(KEY_BARCODE);

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uCode", barCode);
        requestHttpPost(Protocol.ProtocolType.WX_CHECKSCAN, requestParams, DeviceInfoWxEntity.class);
        setProgressShown(true);
    }

    private void requestSubNetwork(String id, String type) {
        String requestUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.WX_UPDATEEQU.toString();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("id", id);
        requestParams.put("type", type);
        // The photo map is keyed by its own path; with no photo taken, or a file that no longer
        // exists, it is sent empty.
        Map<String, File> files = new HashMap<String, File>();
        if (!TextUtils.isEmpty(photoPath)) {
            File file = new File(photoPath);
            if (file.exists())
                files.put(photoPath, file);
        }

        UploadTask task = new UploadTask(requestUrl, requestParams, files, "IMAGE", "files");
        task.execute();
        setProgressShown(true);
        // Both buttons are disabled so a second tap cannot submit before a reply; a rejected reply
        // or onHttpFailure turns them back on.
        xcwx.setEnabled(false);
        fcwx.setEnabled(false);
    }

    /**
     * Handles a BaseEntity reply: on success 1 the buttons stay disabled and the server message is
     * shown before finishAfterCrouton.
     */
    @Override
    protected void onHttpSuccess(Object responseObj) {
        super.onHttpSuccess(responseObj);
        BaseEntity entity = (BaseEntity) responseObj;
        if (entity.success == 1) {
            xcwx.setEnabled(false);
            fcwx.setEnabled(false);
            UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
            finishAfterCrouton();
        } else {
            xcwx.setEnabled(true);
            fcwx.setEnabled(true);
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    /**
     * Handles the device lookup; when success is not 1, the dialog's click closes the host
     * activity, so the screen is never left open without device data.
     */
    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj,
                                 String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        DeviceInfoWxEntity entity = (DeviceInfoWxEntity) responseObj;
        if (entity.success == 1) {
            initView(entity.result);
            device_details_layout.setVisibility(View.VISIBLE);
        } else {
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showDialog(getActivity(), msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    protected void onHttpFailure() {
        // Both buttons are re-enabled here; before a successful lookup they carry no click
        // listener, so enabling them starts nothing.
        super.onHttpFailure();
        xcwx.setEnabled(true);
        fcwx.setEnabled(true);
    }

    /**
     * Both listeners capture result, so each submit sends the id of the device shown;
     * device_dmain_xcwx sends type "1" and device_dmain_fcwx sends type "2".
     */
    private void initView(DeviceInfoWxEntity.DeviceInfoWx result) {
        code.setText(result.equCode);
        name.setText(result.storeName);
        model.setText(result.equModel);
        address.setText(result.address);
        tel.setText(result.tel);
        xcwx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestSubNetwork(String.valueOf(result.id), "1");
            }
        });

        fcwx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestSubNetwork(String.valueOf(result.id), "2");
            }
        });
    }

}
