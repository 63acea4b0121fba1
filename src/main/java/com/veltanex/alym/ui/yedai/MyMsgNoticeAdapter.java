/*
 * Binds MyMsgNoticeEntity.MyMsg items into item_my_msg rows, unless another layout id is given.
 * Each row gets a type badge styled by the message type, the store name, the formatted apply time,
 * the address and the phone number. Items come from the list handed to the constructor, by
 * position.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.MyMsgNoticeEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class MyMsgNoticeAdapter<T> extends BaseCommonAdapter<T> {

	private List<T> myMsgs;
	/**
	 * Stored, but the binding below formats through the base class's mContext.
	 */
	private Context context;
	
	public MyMsgNoticeAdapter(Context context, int layoutId, List<T> myMsg) {
		super(context, layoutId, myMsg);
		myMsgs = myMsg;
		this.context=context;
	}
	
	public MyMsgNoticeAdapter(Context context, List<T> myMsg) {
		super(context, R.layout.item_my_msg, myMsg);
		myMsgs = myMsg;
		this.context=context;
	}

	/**
	 * Turns null, empty and "null" in any case into ""; for example "Null" gives "".
	 */
	String filterNullString(String orginString) {
		if (TextUtils.isEmpty(orginString)) {
			orginString = "";
		} else if (orginString.equalsIgnoreCase("null")) {
			orginString = "";
		}
		return orginString;
	}
	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder holder = new ViewHolder();
		holder.msgName = (TextView) view.findViewById(R.id.msg_storeName);
		holder.msgType = (TextView) view.findViewById(R.id.msg_type);
		holder.msgTime = (TextView) view.findViewById(R.id.msg_createTime);
		holder.msgAddr = (TextView) view.findViewById(R.id.msg_addr);
		holder.msgTel = (TextView) view.findViewById(R.id.msg_tel);
		return holder;
	}

	@Override
	protected void bindView(Object viewHolder, int position, View currentView) {
		
		// createTime must be non-null, because unboxing a null value throws.
		MyMsgNoticeEntity.MyMsg myMsg = (MyMsgNoticeEntity.MyMsg) myMsgs.get(position);
		ViewHolder holder = (ViewHolder) viewHolder;
		
		// 设置消息类型
		if(myMsg.type==1){
			holder.msgType.setText(mContext.getString(R.string.msg_type1));
			holder.msgType.setBackgroundResource(R.drawable.bg_red_frame);
			holder.msgType.setTextColor(mContext.getResources().getColor(R.color.text_red));
		}
		// Separate checks, but only one can match, since type has a single value.
		if(myMsg.type==2){
			holder.msgType.setText(mContext.getString(R.string.msg_type2));
			holder.msgType.setBackgroundResource(R.drawable.bg_green_frame);
			holder.msgType.setTextColor(mContext.getResources().getColor(R.color.text_green));
		}
		if(myMsg.type==3){
			holder.msgType.setText(mContext.getString(R.string.msg_type3));
			holder.msgType.setBackgroundResource(R.drawable.bg_red_frame);
			holder.msgType.setTextColor(mContext.getResources().getColor(R.color.text_red));
		}
		
		// 设置营地名称
		holder.msgName.setText(myMsg.storeName); 
		//设置申请时间
		holder.msgTime.setText(String.format(mContext.getString(R.string.msg_time), DateUtils.getDate(myMsg.createTime)));
		// 设置营地地址
		holder.msgAddr.setText(String.format(mContext.getString(R.string.msg_addr),myMsg.address));
		// 设置营地联系方式
		holder.msgTel.setText(String.format(mContext.getString(R.string.msg_tel), myMsg.tel));
	}

	class ViewHolder {
		TextView msgName;// 营地名
		TextView msgType;// 营地状态
		TextView msgTime;// 申请时间
		TextView msgAddr;// 营地地址
		TextView msgTel;//营地关系方式
	}
}
