/*
 * Binds pending delivery rows into list items. createViewHolder looks up four TextViews once per
 * item view, and bindView fills them from the DPeiSongEntity.DPeiSong at the given position, each
 * prefixed with its label string. The list must hold DPeiSong objects whatever T is, because
 * bindView casts each item to that type.
 */
package com.veltanex.alym.ui.peisong;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.DPeiSongEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

/**
 * 待配送数据适配器
 */
public class DPeisongAdapter<T> extends BaseCommonAdapter<T> {

    private Context context;

    public DPeisongAdapter(Context context, int layoutResId, List<T> myMsg) {
        super(context, layoutResId, myMsg);
        this.context = context;
    }

    /**
     * Uses item_ps_list, the layout whose view ids createViewHolder looks up.
     */
    public DPeisongAdapter(Context context, List<T> myMsg) {
        super(context, R.layout.item_ps_list, myMsg);
        this.context = context;
    }

    /**
     * Maps null, the empty string and the text null in any letter case (such as NULL) to an empty
     * string, and returns any other value unchanged.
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
        holder.name = (TextView) view.findViewById(R.id.ps_type_storeName);
        holder.code = (TextView) view.findViewById(R.id.ps_equCode);
        holder.model = (TextView) view.findViewById(R.id.ps_equModel);
        holder.timer = (TextView) view.findViewById(R.id.ps_createTime);
        return holder;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View convertView) {
        DPeiSongEntity.DPeiSong item = (DPeiSongEntity.DPeiSong) mListDatas.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.name.setText(mContext.getString(R.string.ps_store_name) + item.storeName);
        holder.code.setText(mContext.getString(R.string.ps_device_code) + item.equCode);
        holder.model.setText(mContext.getString(R.string.ps_device_model) + item.equModel);
        // The timestamp goes through Long.valueOf before DateUtils.getDateTime formats it.
        holder.timer.setText(mContext.getString(R.string.ps_notification_timer) + DateUtils.getDateTime(Long.valueOf(item.createTime)));
    }

    class ViewHolder {
        TextView name, code, model, timer;
    }


}
