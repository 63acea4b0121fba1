/*
 * Binds MyDeviceEntity.MyDevice items into rows, using the item_my_msg layout unless a layout id
 * is given. It reuses that layout's msg_* view ids for device fields. The list is typed T, but
 * bindView casts each item to MyDevice, so only lists of that type bind.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.MyDeviceEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class MyDeviceAdapter<T> extends BaseCommonAdapter<T> {

    /**
     * The same list that is passed to the base adapter; bindView reads items from it by position.
     */
    private List<T> myDevices;
    @SuppressWarnings("unused")
    private Context context;

    public MyDeviceAdapter(Context context, int layoutId, List<T> myDevice) {
        super(context, layoutId, myDevice);
        myDevices = myDevice;
        this.context = context;
    }

    public MyDeviceAdapter(Context context, List<T> myDevice) {
        super(context, R.layout.item_my_msg, myDevice);
        myDevices = myDevice;
        this.context = context;
    }

    /**
     * Turns null, empty and the literal text "null" in any case into ""; for example "NULL" gives
     * "" and "abc" stays "abc".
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
        holder.deviceName = (TextView) view.findViewById(R.id.msg_storeName);
        holder.deviceTime = (TextView) view.findViewById(R.id.msg_createTime);
        // The model goes into the view with id msg_addr and the apply time into the view with id
        // msg_tel, because the layout is shared with the message list.
        holder.deviceModel = (TextView) view.findViewById(R.id.msg_addr);
        holder.deviceCreateTime = (TextView) view.findViewById(R.id.msg_tel);
        return holder;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View currentView) {

        // createTime must be non-null, because unboxing a null value throws.
        MyDeviceEntity.MyDevice myDevice = (MyDeviceEntity.MyDevice) myDevices.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;

        // 设置营地名称
        holder.deviceName.setText(myDevice.storeName);

        // 隐藏时间
        holder.deviceTime.setVisibility(View.GONE);

        // 设置设备型号
        holder.deviceModel.setText(String.format(mContext.getString(R.string.device_equmodel), myDevice.equModel));
        // 设置申请时间
        holder.deviceCreateTime.setText(String.format(mContext.getString(R.string.device_time),
                DateUtils.getDate(myDevice.createTime)));

    }

    class ViewHolder {
        TextView deviceName;
        TextView deviceTime;
        TextView deviceModel;
        TextView deviceCreateTime;
    }
}
