/*
 * Binds contact rows (name, yyt, tel and a call icon) through BaseCommonAdapter's view-holder
 * pattern. createViewHolder looks up a row's views once, and bindView fills them for each
 * position. The list given to the constructor is kept as myMsgs, and bindView reads it directly.
 */
package com.veltanex.alym.ui.jingli;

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
	private List<T> myMsgs;
	private Context context;
	/**
	 * Lets callers supply their own row layout, which must contain every id looked up in
	 * createViewHolder.
	 */
	public MyContactAdapter(Context context, int layoutId, List<T> contact) {
		super(context, layoutId, contact);
		myMsgs = contact;
		this.context=context;

	}

	public MyContactAdapter(Context context, List<T> contact) {
		super(context, R.layout.item_my_contact, contact);
		myMsgs = contact;
		this.context=context;
	}


	/**
	 * Maps null, empty and the literal text "null" in any letter case to "", and otherwise returns
	 * the input unchanged.
	 */
	String filterNullString(String rawString) {
		if (TextUtils.isEmpty(rawString)) {
			rawString = "";
		} else if (rawString.equalsIgnoreCase("null")) {
			rawString = "";
		}
		return rawString;
	}

	class ViewHolder {
		TextView name;
		TextView yyt;
		TextView tel;
		ImageView imgTel;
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
		// Elements are cast to MyContactEntity.Contact, so T must be that type or a subclass of
		// it.
		final MyContactEntity.Contact contact = (MyContactEntity.Contact)myMsgs.get(position);
		
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.name.setText(contact.name);
		viewHolder.yyt.setText(contact.yyt);
		viewHolder.tel.setText(contact.tel);
		// Rows without a number hide both the number and the icon. Rows are reused, so the other
		// branch must make them visible again.
		if(TextUtils.isEmpty(contact.tel)){
		viewHolder.tel.setVisibility(View.GONE);
		viewHolder.imgTel.setVisibility(View.GONE);
		}else{
		viewHolder.tel.setVisibility(View.VISIBLE);
		viewHolder.imgTel.setVisibility(View.VISIBLE);
		}
		viewHolder.imgTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//直接拨打联系人电话
				 Uri uri = Uri.parse("tel:" + contact.tel);
				 Intent intent = new Intent(Intent.ACTION_CALL, uri);
				 mContext.startActivity(intent); 
			}
		});
		
	}

}
