/*
 * Fragment version of the pull-to-refresh list screen. It inflates the shared list layout and lets
 * the list be pulled from the top or the bottom. A released pull becomes a call to requestRefresh
 * or requestLoadMore, which subclasses override, and isLoadMore records the direction before that
 * call. The HTTP callbacks from BaseHttpFragment stop the spinner when a response or a failure
 * arrives. The list fields are filled only in onCreateView, while the no-data helpers look up the
 * hint in getView() each time and return quietly when there is no view.
 */
package com.veltanex.alym.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;

public class BaseRefreshListFragment extends BaseHttpFragment{

	/**
	 * Paging values for subclasses: currentPage starts at 1 and pageSize at 10.
	 */
	protected int currentPage = 1;
	protected int pageSize = 10;		
	protected PullToRefreshListView pullRefreshListView;
	protected ListView listView;
	/**
	 * True when the latest refresh came from a bottom pull. It is written just before the matching
	 * request hook is called.
	 */
	protected boolean isLoadMore;

	protected TextView noDataView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root view gets no layout params from the container.
		View rootView = inflater.inflate(R.layout.activity_common_refresh_list, null);
		initPullRefreshListView(rootView);
		return rootView;
	}
	
	protected void initPullRefreshListView(View rootView){
	     pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		 // BOTH allows a top pull for refresh and a bottom pull for load-more. pullFromEndEnable
		 // can narrow this later.
		 pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		 // Both refresh listeners are empty. Requests are started from the pull-event listener
		 // below once its state reaches REFRESHING.
		 pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
		 
						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {}
					});
		 
		 pullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
		
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						
					}
		
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						
					}
				});
		 
		 pullRefreshListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			//刷新列表
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					com.handmark.pulltorefresh.library.PullToRefreshBase.State state, Mode direction) {
				// Reset Label
				if(state.equals(State.PULL_TO_REFRESH)){
					String label = null;
					// A top pull shows the current date and time after the last_updated prefix. A
					// bottom pull sets a null label.
					if(direction == Mode.PULL_FROM_START){
						// Uses getActivity() as the context, so it depends on the fragment being
						// attached while the user pulls.
						label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						label = getString(R.string.last_updated) + label ;
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					}else{
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					}
				}
				
				// isLoadMore is assigned before the hook, so a subclass's request code and its
				// response handling both read the direction of this pull.
				if(state.equals(State.REFRESHING)){
					if(direction==Mode.PULL_FROM_START){
						isLoadMore=false;
						requestRefresh();
					}else if(direction == Mode.PULL_FROM_END){
						isLoadMore=true;
						requestLoadMore();
					}
				}
				
			}
		});
		 
		 listView = pullRefreshListView.getRefreshableView();
	}

	protected void showNoDatasHint(String nodata){  
		// Looks up the hint in the current view on every call instead of caching it. It does
		// nothing when the view does not exist yet or is gone, or when the layout has no view with
		// that id.
		View view=getView();
		if(view==null){
			return;
		}
		TextView tv = (TextView)view.findViewById(R.id.no_data_hint);
		if(tv==null){
			return;
		}
		tv.setText(nodata);
		tv.setVisibility(View.VISIBLE);
	}
	
	public void changeLoadMore(){
		// Skipped when the fragment is detached, because the strings are read through the
		// activity's resources. Only the bottom layout changes, and all three labels get the same
		// text.
		if(getActivity() != null){
			ILoadingLayout proxy = pullRefreshListView.getLoadingLayoutProxy(false, true);
			proxy.setPullLabel(getActivity().getResources().getString(R.string.list_no_data1));
			proxy.setRefreshingLabel(getActivity().getResources().getString(R.string.list_no_data1));
			proxy.setReleaseLabel(getActivity().getResources().getString(R.string.list_no_data1));
		}
	}
	
	public void changeRefreshMore(){
		// Sets the top labels back to the pull_to_refresh strings. This is skipped without an
		// attached activity.
		if(getActivity() != null){
			ILoadingLayout proxy = pullRefreshListView.getLoadingLayoutProxy(true, false);
			proxy.setPullLabel(getActivity().getResources().getString(R.string.pull_to_refresh_pull_label));
			proxy.setRefreshingLabel(getActivity().getResources().getString(R.string.pull_to_refresh_refreshing_label));
			proxy.setReleaseLabel(getActivity().getResources().getString(R.string.pull_to_refresh_release_label));
		}
	}
	public void changeLoadMore1(){
		// Sets the bottom labels back to the from-bottom strings, again only while attached.
		if(getActivity() != null){
			ILoadingLayout proxy = pullRefreshListView.getLoadingLayoutProxy(false, true);
			proxy.setPullLabel(getActivity().getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
			proxy.setRefreshingLabel(getActivity().getResources().getString(R.string.pull_to_refresh_refreshing_label));
			proxy.setReleaseLabel(getActivity().getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
		}
	}

	/**
	 * 下拉刷新时调用此方法来重新调用http 请求列表
	 */
	protected void requestRefresh() {
		
	}

	/**
	 * 上拉加载更多时调用此方法来调用http请求
	 */
	protected void requestLoadMore() {
		
	}
	/**
	 * 更改listview刷新模式
	 * @param mode
	 */
	protected void setRefreshListMode(Mode mode){
		pullRefreshListView.setMode(mode);
	}
	/**
	 * false leaves only top pulls, so requestLoadMore can no longer fire until this is called with
	 * true.
	 */
	protected void pullFromEndEnable(boolean isEnable){
		if(isEnable){
			setRefreshListMode(Mode.BOTH);
		}else{
			setRefreshListMode(Mode.PULL_FROM_START);
		}
	}
	/**
	 * 控制刷新列表显隐
	 * @param visibility
	 */
	protected void setRefreshListVisibility(int visibility){
		pullRefreshListView.setVisibility(visibility);
	}
	/**
	 * 控制无数据显示
	 * @param visibility
	 */
	protected void setNoDatasLayoutVisibility(int visibility){
		// Uses the same lookup and quiet returns as showNoDatasHint, but changes only the
		// visibility.
		View view=getView();
		if(view==null){
			return;
		}
		TextView tv = (TextView)view.findViewById(R.id.no_data_hint);
		if(tv==null){
			return;
		}
		tv.setVisibility(visibility);
	}
	protected void setListSelection(int position){
		// Requires onCreateView to have run, because listView is filled there.
		listView.setSelection(position);
	}
	
	@Override
	protected void onHttpFailure(int statusCode, Throwable error) {
		super.onHttpFailure(statusCode, error);
		// Stops the spinner on failure as well, so a failed pull does not leave the list stuck
		// refreshing.
		pullRefreshListView.onRefreshComplete();
	}
	/**
	 * 当成功获取数据后调用，停止loading更新
	 */
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Ends the pull once data has arrived, before or after the subclass has handled it,
		// depending on where the override calls super.
		pullRefreshListView.onRefreshComplete();
	}
   
}
