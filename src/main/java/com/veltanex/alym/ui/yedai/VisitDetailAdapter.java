/*
 * Binds visit detail rows to list items. createViewHolder finds the code, model and time views of
 * a row once. bindView then fills them from the element at the given position and hides the time
 * row when no last visit is set.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.VisitDetailEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.ui.BaseCommonAdapter;

import java.util.List;

/**
 * @Description 拜访记录List通用的Adapter
 */
public class VisitDetailAdapter<T> extends BaseCommonAdapter<T> {

    private Context context;
    private List<T> details;

    /**
     * The caller chooses the row layout; the list is kept so bindView can read elements by
     * position.
     */
    public VisitDetailAdapter(Context context, int layoutId, List<T> detail) {
        super(context, layoutId, detail);
        this.details = detail;
        this.context = context;
    }

    /**
     * Uses item_visit_detail as the row layout.
     */
    public VisitDetailAdapter(Context context, List<T> detail) {
        super(context, R.layout.item_visit_detail, detail);
        this.details = detail;
        this.context = context;
    }

    /**
     * 过滤空字符串
     *
     * @param strValue
     * @return
     */
    String filterNullString(String strValue) {
        // Returns "" for null, for empty text and for the literal "null" in any case; for example
        // "NULL" gives "" and "A1" gives "A1".
        String defaultStr = "";
        if (TextUtils.isEmpty(strValue))
            return defaultStr;
        if (strValue.equalsIgnoreCase("null")) {
            return defaultStr;
        } else {
            defaultStr = strValue;
        }
        return defaultStr;
    }

    @Override
    protected Object createViewHolder(View convertView, Object item) {
        ViewHolder holder = new ViewHolder();
        holder.detailCode = (TextView) convertView.findViewById(R.id.detail_code);
        holder.detailModel = (TextView) convertView.findViewById(R.id.detail_model);
        holder.detailTime = (TextView) convertView.findViewById(R.id.detail_time);
        holder.layoutTime = (LinearLayout) convertView.findViewById(R.id.layout_time);
        return holder;
    }

    @Override
    protected void bindView(Object holder, int position, View convertView) {
        // Elements are cast to VisitDetail, so the list must hold that type whatever T is, or a
        // ClassCastException follows.
        VisitDetailEntity.VisitDetail detail = (VisitDetailEntity.VisitDetail) details.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.detailCode.setText(detail.equCode);
        viewHolder.detailModel.setText(detail.equModel);
        // The time row is shown, with the date formatted by DateUtils.getDate, only when lastVisit
        // is set; otherwise it is removed from layout.
        if (detail.lastVisit != null) {
            viewHolder.layoutTime.setVisibility(View.VISIBLE);
            viewHolder.detailTime.setText(DateUtils.getDate(detail.lastVisit));
        } else {
            viewHolder.layoutTime.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the four views that createViewHolder looks up for one row.
     */
    class ViewHolder {
        TextView detailCode;
        TextView detailModel;
        TextView detailTime;
        LinearLayout layoutTime;
    }
}
