/*
 * Binds list rows for DPeiSong items, showing a row's store name, equipment code, model and
 * formatted creation time, each after its label string. createViewHolder looks up the four
 * TextViews of a row view, and bindView fills them for a given position from mListDatas.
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

public class WPeisongAdapter<T> extends BaseCommonAdapter<T> {
    private Context context;

    public WPeisongAdapter(Context context, int layoutId, List<T> myMsg) {
        super(context, layoutId, myMsg);
        this.context = context;
    }

    /**
     * Defaults to item_ps_list, the layout that holds the ids createViewHolder looks up.
     */
    public WPeisongAdapter(Context context, List<T> myMsg) {
        super(context, R.layout.item_ps_list, myMsg);
        this.context = context;
    }

    /**
     * Turns null, "" and "null" in any letter case into ""; any other text is returned unchanged.
     */
    String filterNullString(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            rawString = "";
        } else if (rawString.equalsIgnoreCase("null")) {
            rawString = "";
        }
        return rawString;
    }

    @Override
    protected Object createViewHolder(View view, Object data) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) view.findViewById(R.id.ps_type_storeName);
        viewHolder.code = (TextView) view.findViewById(R.id.ps_equCode);
        viewHolder.model = (TextView) view.findViewById(R.id.ps_equModel);
        viewHolder.timer = (TextView) view.findViewById(R.id.ps_createTime);
        return viewHolder;
    }

    @Override
    protected void bindView(Object holder, int position, View view) {
        // The item is cast to DPeiSong whatever T is declared as, so the list must hold DPeiSong
        // items.
        DPeiSongEntity.DPeiSong item = (DPeiSongEntity.DPeiSong) mListDatas.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Each label and value are joined with no separator, and a null field prints as "null".
        viewHolder.name.setText(mContext.getString(R.string.ps_store_name) + item.storeName);
        viewHolder.code.setText(mContext.getString(R.string.ps_device_code) + item.equCode);
        viewHolder.model.setText(mContext.getString(R.string.ps_device_model) + item.equModel);
        viewHolder.timer.setText(mContext.getString(R.string.ps_notification_timer) + DateUtils.getDateTime(Long.valueOf(item.createTime)));
    }

    class ViewHolder {
        TextView name, code, model, timer;
    }
}
