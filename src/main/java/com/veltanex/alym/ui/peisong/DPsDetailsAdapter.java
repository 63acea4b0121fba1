/*
 * Binds device detail rows into list items from CodeEquByIdEntity.CodeEquById objects.
 * createViewHolder resolves seven TextViews once per item view. bindView writes six of them as a
 * label string, three spaces, then the field value, and hides the create-time view. The list must
 * hold CodeEquById items whatever T is, because bindView casts each item to that type.
 */
package com.veltanex.alym.ui.peisong;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.CodeEquByIdEntity;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

public class DPsDetailsAdapter<T> extends BaseCommonAdapter<T> {

    private Context context;

    public DPsDetailsAdapter(Context context, int layoutResId, List<T> myMsg) {
        super(context, layoutResId, myMsg);
        this.context = context;
    }

    /**
     * Defaults to ps_details_item, the layout expected to contain every id looked up in
     * createViewHolder.
     */
    public DPsDetailsAdapter(Context context, List<T> myMsg) {
        super(context, R.layout.ps_details_item, myMsg);
        this.context = context;
    }

    /**
     * Returns an empty string for null, empty or any-case null text (for example Null), and
     * returns src itself otherwise.
     */
    String filterNullString(String src) {
        String tmpMsg = "";
        if (TextUtils.isEmpty(src)) {
            tmpMsg = "";
        } else {
            if (src.equalsIgnoreCase("null")) {
                tmpMsg = "";
            } else {
                tmpMsg = src;
            }
        }

        return tmpMsg;
    }

    @Override
    protected Object createViewHolder(View view, Object data) {
        ViewHolder holder = new ViewHolder();
        holder.storeName = (TextView) view.findViewById(R.id.ps_type_storeName);
        holder.ydTel = (TextView) view.findViewById(R.id.ps_yd_tel);
        holder.address = (TextView) view.findViewById(R.id.ps_address);
        holder.equCode = (TextView) view.findViewById(R.id.ps_equCode);
        holder.equModel = (TextView) view.findViewById(R.id.ps_equModel);
        holder.ydName = (TextView) view.findViewById(R.id.ps_yd_name);
        // The create-time view is still resolved so that bindView can hide it.
        holder.createTime = (TextView) view.findViewById(R.id.ps_createTime);
        return holder;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View convertView) {
        CodeEquByIdEntity.CodeEquById item = (CodeEquByIdEntity.CodeEquById) mListDatas.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.storeName.setText(mContext.getString(R.string.ps_store_name) + "   " + item.storeName);
        holder.ydTel.setText(mContext.getString(R.string.ps_store_tel) + "   " + item.tel);
        holder.address.setText(mContext.getString(R.string.ps_store_address) + "   " + item.address);
        holder.equCode.setText(mContext.getString(R.string.ps_device_code) + "   " + item.equCode);
        holder.equModel.setText(mContext.getString(R.string.ps_device_model) + "   " + item.equModel);
        holder.ydName.setText(mContext.getString(R.string.ps_yedai_name) + "   " + item.yedai);
        // GONE rather than INVISIBLE, so the time field takes no space in the row.
        holder.createTime.setVisibility(View.GONE);
    }

    class ViewHolder {
        TextView storeName,ydTel,address,equCode,equModel,ydName,createTime;
    }


}
