/*
 * Fills the edit form from the launching intent and lets the camera button replace the preview
 * with a photo taken in TakePhotoActivity. On confirm, it passes the current field texts and the
 * stored photo path to requestNetwork, which hands them to an UploadTask. The confirm button stays
 * disabled while a request is pending; the rejection branch of onHttpSuccess and onHttpFailure
 * enable it again.
 */
package com.veltanex.alym.ui.yedai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits a device's store name, phone and address with a remark and an optional photo, and uploads
 * them as one multipart request. Its inputs come from the hosting activity's intent under the
 * KEY_ constants.
 */
public class InfoMaintainFragment extends BaseHttpFragment {

	public static final String KEY_ID = "equId";
	public static final String KEY_NAME = "name";
	public static final String KEY_TEL = "tel";
	public static final String KEY_ADDR = "addr";
	private EditText infoName;
	private EditText infoTel;
	private EditText infoAddr;
	private EditText infoRemark;
	private ImageView camer;
	private TextView infoSure;
	/**
	 * Read with getLongExtra and a default of 0, so a missing id is sent as "0".
	 */
	private Long equId;
	private String storeName;
	private String tel;
	private String address;
	/**
	 * Stays null until the camera screen returns a file name; requestNetwork treats null or empty
	 * as no photo.
	 */
	private String photoPath;
	/**
	 * Never assigned, so the camera launch uses request code 0, and onActivityResult matches on
	 * that same value.
	 */
	private int REQ_PHOTO;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_maintain, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		infoName = (EditText) view.findViewById(R.id.info_name);
		infoTel = (EditText) view.findViewById(R.id.info_tel);
		infoAddr = (EditText) view.findViewById(R.id.info_addr);
		infoRemark = (EditText) view.findViewById(R.id.info_remark);
		camer = (ImageView) view.findViewById(R.id.iv_infor_maintian_icon);
		infoSure = (TextView) view.findViewById(R.id.info_btn_confirm);

		storeName = getActivity().getIntent().getStringExtra(KEY_NAME);
		tel = getActivity().getIntent().getStringExtra(KEY_TEL);
		address = getActivity().getIntent().getStringExtra(KEY_ADDR);
		// The intent values only fill the boxes; confirm sends what the edit boxes hold at click
		// time, and equId is the only captured value it reuses.
		equId = getActivity().getIntent().getLongExtra(KEY_ID, 0L);
		infoName.setText(storeName);
		infoTel.setText(tel);
		infoAddr.setText(address);

		camer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TakePhotoActivity.class);
				startActivityForResult(intent, REQ_PHOTO);
			}
		});
		infoSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetwork(equId, infoName.getText().toString(), infoTel
						.getText().toString(), infoAddr.getText().toString(),
						infoRemark.getText().toString(), photoPath);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to the camera request is handled; an empty path is still stored,
		// and requestNetwork then ignores it.
		if(requestCode == REQ_PHOTO && resultCode == Activity.RESULT_OK) {
			photoPath = data.getStringExtra("file_name");
			if(!TextUtils.isEmpty(photoPath)) {
				// A file that cannot be read or decoded gives a null bitmap, which clears the
				// preview.
				Bitmap bitmap = getLoacalBitmap(photoPath);
				camer.setImageBitmap(bitmap);
			}
		}
	}
	/** 
	 * 加载本地图片 
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);

			// decodeStream returns null for data it cannot decode, and a missing file is caught
			// because FileNotFoundException is an IOException; in both cases the caller gets null.
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
		return bitmap;
	}

	private void requestNetwork(Long equId, String storeName, String tel,
			String address, String remark, String path) {

		// The upload address is the default host with the enum constant's string form appended.
		String url = Protocol.DEFAULT_HOST+Protocol.ProtocolType.YD_EDIT_STORE.toString();
		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("equId", String.valueOf(equId));
		requestParams.put("storeName", storeName);
		requestParams.put("tel", tel);
		requestParams.put("address", address);
		requestParams.put("remark", remark);
		Map<String, File> files = new HashMap<String, File>();
		// The photo is attached, keyed by its own path, only when the path is non-empty and the
		// file exists; otherwise only the text fields are sent.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				files.put(path, file);
			}
		}	
		UploadTask task = new UploadTask(url, requestParams, files, "IMAGE", "files");
		task.execute();
		setProgressShown(true);
		// Confirm is disabled so the same edit is not uploaded twice while this upload is pending.
		infoSure.setEnabled(false);
	}

	@Override
	protected void onHttpSuccess(Object responseObj) {
		super.onHttpSuccess( responseObj);
		BaseEntity entity = (BaseEntity) responseObj;
		if (entity.success == 1) {
			UiUtils.showCrouton(getActivity(), entity.message,Style.CONFIRM);
			// On success the confirm button stays disabled, because finishAfterCrouton follows the
			// confirmation.
			finishAfterCrouton();
		} else {
			infoSure.setEnabled(true);
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure() {
		super.onHttpFailure();
		infoSure.setEnabled(true);
	}

}
