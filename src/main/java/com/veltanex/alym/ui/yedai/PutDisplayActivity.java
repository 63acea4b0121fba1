/*
 * Collects up to three photos and a remark for one piece of equipment and uploads them. Tapping
 * any of the three frames opens TakePhotoActivity. onActivityResult appends the returned file path
 * to resultImgUrls, the shared list that updateImageLayouts redraws into the three slots in list
 * order; the delete icons remove entries from it by slot. The upload button sends the remark, the
 * equipment id from the launching intent and each listed file that still exists through an
 * UploadTask. The response callbacks then close the screen or re-enable the button.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PutDisplayActivity extends BaseHttpActivity implements View.OnClickListener {

	/**
	 * Local file paths of the captured photos in slot order, so slot n shows entry n-1. Removing
	 * an entry shifts every later photo one slot to the left.
	 */
	private List<String> resultImgUrls = new ArrayList<String>();

	TextView submit;
	EditText info;
	FrameLayout topImgLayout1, topImgLayout2, botImgLayout1;

	/**
	 * This field is never assigned, so it holds 0. All three frames share this request code, so a
	 * result cannot tell which frame was tapped, and the new photo is simply appended to the list.
	 */
	private int REQ_PHOTO;
	public static final String KEY_EQUID = "equId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_display);
		setActionBarTitle(getString(R.string.device_btn_photo));
		getActionBarMessage().setDisplayShowHomeEnabled(false);
		submit = (TextView) findViewById(R.id.btn_upload);
		info = (EditText) findViewById(R.id.edt_putdisplay_info);
		topImgLayout1 = (FrameLayout) findViewById(R.id.frame1);
		topImgLayout2 = (FrameLayout) findViewById(R.id.frame2);
		botImgLayout1 = (FrameLayout) findViewById(R.id.frame3);

		topImgLayout1.setOnClickListener(this);
		topImgLayout2.setOnClickListener(this);
		botImgLayout1.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	/**
	 * One listener serves the frames, the delete icons and the upload button. A frame opens the
	 * camera screen; a delete icon removes the photo at its slot index and redraws.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
		switch (v.getId()) {
			case R.id.frame1:
				startActivityForResult(intent, REQ_PHOTO);
				break;
			// The delete icons get this listener only inside updateImageLayouts, so they respond
			// only after the first redraw. With two photos, remove(0) moves the second photo into
			// slot one.
			case R.id.pic_delete1:
				resultImgUrls.remove(0);
				updateImageLayouts();
				break;
			case R.id.frame2:
				startActivityForResult(intent, REQ_PHOTO);
				break;
			case R.id.pic_delete2:
				resultImgUrls.remove(1);
				updateImageLayouts();
				break;
			case R.id.frame3:
				startActivityForResult(intent, REQ_PHOTO);
				break;
			case R.id.pic_delete3:
				resultImgUrls.remove(2);
				updateImageLayouts();
				break;
			case R.id.btn_upload:
				requestNetwork();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results leave the list untouched. An OK result without a path still
		// triggers a redraw.
		if (resultCode == RESULT_OK && requestCode == REQ_PHOTO && data != null) {
			String photoPath = data.getStringExtra(TakePhotoActivity.KEY_FILE_NAME);
			if (!TextUtils.isEmpty(photoPath)) {
				resultImgUrls.add(photoPath);
			}
			updateImageLayouts();
		}
	}

	public void updateImageLayouts() {
		String localImgPrex = "file://";
		int index = 0;
		ImageView topImgView1 = (ImageView) findViewById(R.id.picture1);
		ImageView topImgView2 = (ImageView) findViewById(R.id.picture2);
		ImageView topdeleteImg1 = (ImageView) findViewById(R.id.pic_delete1);
		ImageView topdeleteImg2 = (ImageView) findViewById(R.id.pic_delete2);
		topdeleteImg1.setOnClickListener(this);
		topdeleteImg2.setOnClickListener(this);

		ImageView botImgView1 = (ImageView) findViewById(R.id.picture3);
		ImageView botdeleteImg1 = (ImageView) findViewById(R.id.pic_delete3);
		botdeleteImg1.setOnClickListener(this);
		if (resultImgUrls.size() == 0) {
			botdeleteImg1.setVisibility(View.GONE);
			topdeleteImg2.setVisibility(View.GONE);
			topdeleteImg1.setVisibility(View.GONE);
			topImgView1.setImageResource(R.drawable.img_add_photo2);
			topImgView2.setImageResource(R.drawable.img_add_photo2);
			botImgView1.setImageResource(R.drawable.img_add_photo2);

		} else if (resultImgUrls.size() == 1) {
			botdeleteImg1.setVisibility(View.GONE);
			topdeleteImg2.setVisibility(View.GONE);
			topImgView2.setImageResource(R.drawable.img_add_photo2);
			botImgView1.setImageResource(R.drawable.img_add_photo2);
			String imgUrl = localImgPrex + resultImgUrls.get(index);
			topdeleteImg1.setVisibility(View.VISIBLE);
			displayImageView(topImgView1, imgUrl, resultImgUrls);

		} else if (resultImgUrls.size() == 2) {
			botdeleteImg1.setVisibility(View.GONE);
			botImgView1.setImageResource(R.drawable.img_add_photo2);
			String imgUrl = localImgPrex + resultImgUrls.get(index);
			topdeleteImg1.setVisibility(View.VISIBLE);
			displayImageView(topImgView1, imgUrl, resultImgUrls);
			index++;
			if (index < resultImgUrls.size()) {
				topdeleteImg2.setVisibility(View.VISIBLE);
				botdeleteImg1.setVisibility(View.GONE);
				imgUrl = localImgPrex + resultImgUrls.get(index);
				displayImageView(topImgView2, imgUrl, resultImgUrls);
			}
		} else {
			// With three or more paths, only the first three are shown, one per slot.
			String imgUrl = localImgPrex + resultImgUrls.get(index);
			topdeleteImg1.setVisibility(View.VISIBLE);
			displayImageView(topImgView1, imgUrl, resultImgUrls);
			index++;
			if (index < resultImgUrls.size()) {
				topdeleteImg2.setVisibility(View.VISIBLE);
				imgUrl = localImgPrex + resultImgUrls.get(index);
				displayImageView(topImgView2, imgUrl, resultImgUrls);
			}
			index++;
			if (index < resultImgUrls.size()) {
				botdeleteImg1.setVisibility(View.VISIBLE);
				imgUrl = localImgPrex + resultImgUrls.get(index);
				displayImageView(botImgView1, imgUrl, resultImgUrls);
			}

		}

	}

	private void displayImageView(ImageView imgView, String url, final List<String> imgUrls) {
		ImageLoader.getInstance().displayImage(url, imgView);
	}

	/**
	 * Sends the typed remark, the KEY_EQUID extra from the launching intent (0 when it is absent)
	 * and the photo files.
	 */
	private void requestNetwork() {
		String beizhu = info.getText().toString();
		long id = getActivity().getIntent().getLongExtra(KEY_EQUID, 0);
		// 文本参数
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(KEY_EQUID, String.valueOf(id));
		requestParams.put("remark", beizhu);
		// 上传文件
		Map<String, File> files = new HashMap<String, File>();
		// 上传图片
		for (String path : resultImgUrls) {
			// Empty paths and files no longer on disk are skipped. The map is keyed by path, so a
			// path listed twice is sent once.
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					files.put(path, file);
				}
			}
		}
		// This upload bypasses requestHttpPost: UploadTask gets the full URL, built from
		// DEFAULT_HOST plus the YD_VIVID path, along with the text fields and files.
		String url = Protocol.DEFAULT_HOST + Protocol.ProtocolType.YD_VIVID.toString();
		UploadTask task = new UploadTask(url, requestParams, files, "IMAGE", "files");
		task.execute();
		// Submit stays disabled until one of the callbacks below re-enables it.
		submit.setEnabled(false);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Object responseObj) {
		super.onHttpSuccess(responseObj);
		BaseEntity entity = (BaseEntity) responseObj;
		// On success == 1, the server message is shown and the screen closes after the crouton.
		// Otherwise submit is re-enabled and the message is shown, or the generic network error
		// text when the message is empty.
		if (entity.success == 1) {
			// 提交成功后,关闭当前页面
			UiUtils.showCrouton(this, entity.message, Style.CONFIRM);
			finishAfterCrouton();
		} else {
			submit.setEnabled(true);
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(this, msg, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// A transport failure just re-enables submit for another attempt.
		submit.setEnabled(true);
	}

}
