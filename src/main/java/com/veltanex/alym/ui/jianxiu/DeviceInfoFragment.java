/*
 * Shows a scanned device's code, brand and model and lets the user submit one of two actions for
 * it, with an optional photo. onViewCreated reads the id and barcode arguments and posts them. A
 * successful reply fills the list, reveals the body and only then wires the two action buttons and
 * the photo button. The photo button opens a capture screen; the returned path is kept in
 * photoPath and previewed. Either action button then uploads the device id, its own type code and
 * that file if it still exists, keeping both buttons disabled until a reply arrives.
 */
package com.veltanex.alym.ui.jianxiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.DeviceInfoEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.yedai.TakePhotoActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备信息界面
 * 
 */
public class DeviceInfoFragment extends BaseHttpFragment {

	/**
	 * Argument keys the caller must put in the fragment's Bundle: KEY_ID holds a long and
	 * KEY_BARCODE a string, and both are read before the first request.
	 */
	public final static String KEY_BARCODE = "barcode";
	public final static String KEY_ID = "id";
    /**
     * Path returned by the photo screen; it stays null until a photo is taken, and while it is
     * null a submit sends no file.
     */
    private String photoPath;
    
    public long id;

	ListView listView;

	TextView btnBfch,btnKzly;
	
	ImageView btnPhoto;

	LinearLayout layoutBtn;
	
	private RelativeLayout message_body;//正文
	
	private int REQ_PHOTO;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_notification_details_cc, null);

		listView = (ListView) view.findViewById(R.id.lv_comment);

		TextView btnSubmit = (TextView) view.findViewById(R.id.btn_submit);
		// The submit button from the shared layout is hidden, so this screen acts only through the
		// two action buttons.
		btnSubmit.setVisibility(View.GONE);
		
		layoutBtn = (LinearLayout) view.findViewById(R.id.layout_btn);

		btnPhoto = (ImageView) view.findViewById(R.id.iv_infor_maintian_icon);

		btnBfch = (TextView) view.findViewById(R.id.btn_bfcl);

		btnKzly = (TextView) view.findViewById(R.id.btn_kzly);
		message_body=(RelativeLayout) view.findViewById(R.id.message_body);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The id must be read before requestNetwork, which sends it; Bundle.getLong returns 0 if
		// the caller gave no id.
		this.id = getArguments().getLong(KEY_ID);
		requestNetwork();
	}

	private void requestNetwork() {
		String uCode = getArguments().getString(KEY_BARCODE);

		HashMap<String, String> postArray = new HashMap<String, String>();
		postArray.put("id", String.valueOf(id));
		postArray.put("uCode", uCode);
		requestHttpPost(Protocol.ProtocolType.WX_SCAN, postArray, DeviceInfoEntity.class);

		setProgressShown(true);
	}

	private void requestSubmit(Long id, String filePath, String type) {

		String url = Protocol.DEFAULT_HOST + Protocol.ProtocolType.WX_UPDATE_EQU2.toString();

		HashMap<String, String> postArray = new HashMap<String, String>();
		postArray.put("id", String.valueOf(id));
		postArray.put("type", type);

		Map<String, File> fileArray = new HashMap<String, File>();
		// A missing path, or a file deleted since it was captured, gives an empty file map, and
		// the submit still goes out with only id and type.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				fileArray.put(filePath, file);
			}
		}
		UploadTask task = new UploadTask(url, postArray, fileArray, "IMAGE",
				"files");
		task.execute();

		// Both action buttons are disabled so a second tap cannot start a parallel upload;
		// onHttpFailure and the non-success branch below enable them again.
		setProgressShown(true);
		btnBfch.setEnabled(false);
		btnKzly.setEnabled(false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj,
			String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);

		DeviceInfoEntity entity = (DeviceInfoEntity) responseObj;
		// A success flag of 1 with a null result leaves the body hidden and the list empty. Any
		// other flag shows a dialog whose button closes the whole activity, with the generic
		// network message used when the server sent none.
		if (entity.success == 1) {
			if (entity.result != null) {
				message_body.setVisibility(View.VISIBLE);//正常结果显示正文
				refreshListView(entity.result);
			}
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg))
				msg = getString(R.string.common_network_error);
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
		super.onHttpFailure();
		btnBfch.setEnabled(true);
		btnKzly.setEnabled(true);
	}

	@Override
	protected void onHttpSuccess(String url, Object responseObj) {
		super.onHttpSuccess(url, responseObj);
		// On success both buttons stay disabled, since the screen closes after the confirmation
		// crouton; a failed result enables them again so the user can retry.
		BaseEntity entity = (BaseEntity) responseObj;
		if (entity.success == 1) {
			btnBfch.setEnabled(false);
			btnKzly.setEnabled(false);
			UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
			finishAfterCrouton();
		} else {
			btnBfch.setEnabled(true);
			btnKzly.setEnabled(true);
			String msg = entity.message;
			if (TextUtils.isEmpty(msg))
				msg = getString(R.string.common_network_error);
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	/**
	 * Each row is a label, three spaces and the raw field value, so a null field shows as the text
	 * "null".
	 */
	private void refreshListView(final DeviceInfoEntity.DeviceInfo result) {
		List<String> data = new ArrayList<String>();
		data.add(getString(R.string.ps_device_code) + "   " + result.equCode);
		data.add(getString(R.string.ps_store_brand) + "   " + result.equBrand);
		data.add(getString(R.string.ps_device_model) + "   " + result.equModel);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, data);
		listView.setAdapter(adapter);

		// Listeners are attached only here, after a successful load, so taps before the device
		// data arrives do nothing. Both use result.id rather than the id field, and they read
		// photoPath at tap time, so a photo taken later is included.
		btnBfch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each action button sends its own fixed type code with the same id and photo.
				requestSubmit(result.id, photoPath, "5");
			}
		});

		btnKzly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSubmit(result.id, photoPath, "6");
			}
		});
		
		// 先获取图片地址，active Image加载
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TakePhotoActivity.class);
				startActivityForResult(intent, REQ_PHOTO);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled capture keeps the previous photoPath and preview.
		if (requestCode == REQ_PHOTO && resultCode == Activity.RESULT_OK) {
			photoPath = data.getStringExtra("file_name");

			if (!TextUtils.isEmpty(photoPath)) {
				// A path that cannot be opened or decoded yields null, which clears the preview
				// while photoPath still holds the path.
				Bitmap bitmap = getLoacalBitmap(photoPath); // 本地图片地址
				btnPhoto.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Decodes the file at the given path and closes the stream in finally, even when decoding
	 * throws; any IOException, including a missing file, is logged and returns null.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
