/*
 * List adapter over a caller-owned list that inflates one layout per row and recycles rows through
 * a view holder. getView inflates a new row only when convertView is null, asks the subclass for a
 * holder once and stores it as the row's tag. Every call, fresh or recycled, then goes through
 * bindView with the current position.
 */
package com.veltanex.alym.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类创建ViewHolder并绑定数据
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * 调用者传入的列表本身，外部修改后notifyDataSetChanged即可
	 */
	protected List<T> mListDatas;
	private int mLayoutId;

	public BaseCommonAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mListDatas = datas;
	}

	protected abstract Object createViewHolder(View convertView, Object item);

	protected abstract void bindView(Object holder, int position, View convertView);

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// view; the list attaches it.
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			// Gets the item of the row that first created this view; a recycled view keeps that
			// holder while later showing other items, so bindView must set everything from
			// position.
			holder = createViewHolder(convertView, getItem(position));
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		// Runs for both fresh and recycled rows.
		bindView(holder, position, convertView);
		return convertView;
	}
}
