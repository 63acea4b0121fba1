/*
 * Binds contact entries into list rows showing name, yyt and tel, with a phone icon that places a
 * call. BaseCommonAdapter builds each row's ViewHolder with createViewHolder and fills it with
 * bindView.
 */
package com.veltanex.alym.ui.guanli;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.MyContactEntity;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class MyContactAdapter<T> extends BaseCommonAdapter<T> {

	/**
	 * This is the same list that is passed to the superclass. bindView casts its items to
	 * MyContactEntity.Contact, so T has to be that type.
	 */
	private List<T> myMsgs;
	private Context context;

	public MyContactAdapter(Context context, int layoutId, List<T> contact) {
		super(context, layoutId, contact);
		this.myMsgs = contact;
		this.context = context;
	}

	public MyContactAdapter(Context context, List<T> contact) {
		super(context, R.layout.item_my_contact, contact);
		this.myMsgs = contact;
		this.context = context;
	}

	/**
	 * 过滤null字符串
	 */
	String filterNullString(String text) {
		// Returns "" for empty text and for the literal "null" in any case, such as "NULL". Other
		// text is returned unchanged.
		if (TextUtils.isEmpty(text)) {
			text = "";
		} else if (text.equalsIgnoreCase("null")) {
			text = "";
		}
		return text;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.name = (TextView) view.findViewById(R.id.contact_name);
		viewHolder.yyt = (TextView) view.findViewById(R.id.contact_yyt);
		viewHolder.tel = (TextView) view.findViewById(R.id.contact_tel);
		viewHolder.imgTel = (ImageView) view.findViewById(R.id.contact_tel_img);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		final MyContactEntity.Contact contact = (MyContactEntity.Contact) myMsgs.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.name.setText(contact.name);
		viewHolder.yyt.setText(contact.yyt);
		viewHolder.tel.setText(contact.tel);
		
		// Visibility is set in both branches because rows are reused. A row that was hidden for a
		// contact with no number must be shown again for one that has a number.
		if (TextUtils.isEmpty(contact.tel)) {
			viewHolder.tel.setVisibility(View.GONE);
			viewHolder.imgTel.setVisibility(View.GONE);
		}else {
			viewHolder.tel.setVisibility(View.VISIBLE);
			viewHolder.imgTel.setVisibility(View.VISIBLE);
		}

		viewHolder.imgTel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("tel:" + contact.tel);
				// ACTION_CALL dials at once rather than opening the dialer, which on Android
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						uri);
				mContext.startActivity(intent);
			}
		});
	}

	class ViewHolder {
		TextView name, yyt, tel;
		ImageView imgTel;
	}

}
