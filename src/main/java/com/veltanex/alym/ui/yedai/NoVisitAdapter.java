/*
 * Fills item_no_visit rows, or rows of a given layout, with stores not yet visited, and wires
 * their buttons. createViewHolder finds the row's views. bindView fills in the name, phone,
 * address and a visit-type tag from the StoreEntity.Apply at the position, and sets three click
 * listeners. The phone icon places a call, the address icon opens a map screen, and the row opens
 * the visit details. Every item must be a StoreEntity.Apply, because bindView casts to it.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.response.StoreEntity;
import com.veltanex.alym.ui.BaseCommonAdapter;
import com.veltanex.alym.ui.GeneralSubActivity;

import java.util.List;

/**
 * 未到店
 */
public class NoVisitAdapter<T> extends BaseCommonAdapter<T> {
    private Context context;
    private List<T> noVisits;

    /**
     * The custom layout must contain every view id that createViewHolder looks up.
     */
    public NoVisitAdapter(Context context, int layoutId,
                          List<T> noVisit) {
        super(context, layoutId, noVisit);
        this.noVisits = noVisit;
        this.context = context;

    }

    public NoVisitAdapter(Context context, List<T> noVisit) {
        super(context, R.layout.item_no_visit, noVisit);
        this.noVisits = noVisit;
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
        viewHolder.noVisitLayout = (LinearLayout) view.findViewById(R.id.layout_no_visit);
        viewHolder.noVisitName = (TextView) view.findViewById(R.id.no_visit_storeName);
        viewHolder.noVisitType = (TextView) view.findViewById(R.id.no_visit_type);
        viewHolder.noVisitTel = (TextView) view.findViewById(R.id.no_visit_tel);
        viewHolder.noVisitImgTel = (ImageView) view.findViewById(R.id.no_visit_img_tel);
        viewHolder.noVisitAddr = (TextView) view.findViewById(R.id.no_visit_addr);
        viewHolder.noVisitImgAddr = (ImageView) view.findViewById(R.id.no_visit_img_addr);
        return viewHolder;
    }

    @Override
    protected void bindView(Object holder, int position, final View view) {
        final StoreEntity.Apply noVisit = (StoreEntity.Apply) noVisits.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.noVisitName.setText(noVisit.storeName);
        viewHolder.noVisitTel.setText(noVisit.tel);
        viewHolder.noVisitAddr.setText(noVisit.address);

        // Types 1 and 2 get a blue tag and types 3 and 4 a red one, each with its own text; any
        // other value leaves the tag as it was.
        if (noVisit.type == 1) {
            viewHolder.noVisitType.setText(mContext.getString(R.string.visit_type1));
            viewHolder.noVisitType.setBackgroundResource(R.drawable.bg_blue_frame);
            viewHolder.noVisitType.setTextColor(mContext.getResources().getColor(R.color.text_blue));
        }

        if (noVisit.type == 2) {
            viewHolder.noVisitType.setText(mContext.getString(R.string.visit_type2));
            viewHolder.noVisitType.setBackgroundResource(R.drawable.bg_blue_frame);
            viewHolder.noVisitType.setTextColor(mContext.getResources().getColor(R.color.text_blue));
        }

        if (noVisit.type == 3) {
            viewHolder.noVisitType.setText(mContext.getString(R.string.visit_type3));
            viewHolder.noVisitType.setBackgroundResource(R.drawable.bg_red_frame);
            viewHolder.noVisitType.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }

        if (noVisit.type == 4) {
            viewHolder.noVisitType.setText(mContext.getString(R.string.visit_type4));
            viewHolder.noVisitType.setBackgroundResource(R.drawable.bg_red_frame);
            viewHolder.noVisitType.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }

        //拨打电话
        viewHolder.noVisitImgTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once, without opening the dialer, and Android
                // requires the CALL_PHONE permission for it.
                Uri uri = Uri.parse("tel:" + noVisit.tel);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mContext.startActivity(intent);

            }
        });

        //导航
        viewHolder.noVisitImgAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends GeneralSubActivity MapFragment's class name as key_class, the store name
                // as key_title, and the store's lat, lng, name and address.
                Intent intent = new Intent(mContext, GeneralSubActivity.class);
                intent.putExtra("key_title", noVisit.storeName);
                intent.putExtra("key_class", MapFragment.class.getName());
                intent.putExtra("lat", noVisit.lat);
                intent.putExtra("lng", noVisit.lng);
                intent.putExtra("store_name", noVisit.storeName);
                intent.putExtra("store_address", noVisit.address);
                mContext.startActivity(intent);
            }
        });

        //详情
        viewHolder.noVisitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens VisitDetailActivity for this store, passing its storeId and its name as
                // title.
                Intent intent = new Intent(mContext, VisitDetailActivity.class);
                intent.putExtra("storeId", noVisit.storeId);
                intent.putExtra("title", noVisit.storeName);
                mContext.startActivity(intent);
            }
        });

    }

    class ViewHolder {
        LinearLayout noVisitLayout;
        TextView noVisitName, noVisitType, noVisitTel, noVisitAddr;
        ImageView noVisitImgTel, noVisitImgAddr;
    }

}
