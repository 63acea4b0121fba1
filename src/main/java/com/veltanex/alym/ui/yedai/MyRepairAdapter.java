/*
 * Fills list rows with repair records, using item_my_msg or a given layout. createViewHolder looks
 * up the row's text views once. bindView fills them from the item at the position: the device
 * code, a coloured event-type tag, the formatted creation time and the store name. Every item must
 * be a MyRepairEntity.MyRepair whatever T is, because bindView casts to it.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.MyRepairEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class MyRepairAdapter<T> extends BaseCommonAdapter<T> {

    private Context context;
    private List<T> myRepairs;
    /**
     * The custom layout must still contain every view id that createViewHolder looks up.
     */
    public MyRepairAdapter(Context context, int layoutId,
                                List<T> myRepair) {
        super(context, layoutId, myRepair);
        this.myRepairs = myRepair;
        this.context = context;
    }

    public MyRepairAdapter(Context context
 , List<T> myRepair) {
        super(context, R.layout.item_my_msg, myRepair);
        this.myRepairs = myRepair;
        this.context = context;
    }


    /**
     * Returns an empty string for null, for empty text, or for the text "null" in any case; any
     * other input comes back unchanged.
     */
    String filterNullString(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            rawString = "";
        } else {
            if (rawString.equalsIgnoreCase("null")) {
                rawString = "";
            }
        }
        return rawString;
    }

    @Override
    protected Object createViewHolder(View view, Object data) {
        ViewHolder viewHolder = new ViewHolder();
        // Field names differ from the layout ids: eventEquCode reads msg_addr and eventReason
        // reads msg_tel.
        viewHolder.eventName = (TextView) view.findViewById(R.id.msg_storeName);
        viewHolder.eventType = (TextView) view.findViewById(R.id.msg_type);//问题类型
        viewHolder.eventTime = (TextView) view.findViewById(R.id.msg_createTime);
        viewHolder.eventEquCode = (TextView) view.findViewById(R.id.msg_addr);
        viewHolder.eventReason = (TextView) view.findViewById(R.id.msg_tel);

        return viewHolder;
    }

    @Override
    protected void bindView(Object holder, int position, final View view) {
        final MyRepairEntity.MyRepair myRepair = (MyRepairEntity.MyRepair) myRepairs.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.eventName.setText(myRepair.equCode);
        viewHolder.eventEquCode.setVisibility(View.GONE);

        //事件类型
        if (myRepair.eventType == 1) {
            viewHolder.eventType.setText(mContext.getString(R.string.event_type1));
            viewHolder.eventType.setBackgroundResource(R.drawable.bg_red_frame);
            viewHolder.eventType.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }

        if (myRepair.eventType == 3) {
            viewHolder.eventType.setText(mContext.getString(R.string.event_type2));
            viewHolder.eventType.setBackgroundResource(R.drawable.bg_green_frame);
            viewHolder.eventType.setTextColor(mContext.getResources().getColor(R.color.text_green));
        }

        //事件时间
        viewHolder.eventTime.setText(String.format(mContext.getString(R.string.device_time), DateUtils.getDate(myRepair.createTime)));
        //门店名称
        if (!TextUtils.isEmpty(myRepair.storeName)) {
            // Shows the device_store_name label followed by the name; an empty name hides the view
            // instead. A recycled row may come hidden, so it is shown again here.
            viewHolder.eventReason.setText(mContext.getString(R.string.device_store_name) + myRepair.storeName);
            viewHolder.eventReason.setVisibility(View.VISIBLE);
        } else {
            viewHolder.eventReason.setVisibility(View.GONE);
        }


    }

    class ViewHolder {
        TextView eventName, eventType, eventTime, eventEquCode, eventReason;

    }

}
