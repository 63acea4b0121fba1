/*
 * Lists stores to visit in pages, with a search box that filters by store name. Each request
 * records its search text, and onHttpSuccess either replaces the list on a first page or appends
 * to it, then rebuilds the adapter. After a page shorter than pageSize, pageSize grows to cover
 * every row loaded and page drops to 0, so the next requestLoadMore reloads from page 1 at that
 * size. Pull-down refresh, the clear button and a new view each restart at page 1 with no search
 * text.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.StoreEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 拜访
 */
public class VisitFragment extends BaseRefreshListFragment {

    private EditText editView;

    private ImageView imgClear;

    private Button btnSearch;

    /**
     * Latest text in the search box; it is updated on every edit but sent only when search is
     * tapped.
     */
    private String contentStr;

    private String searchStr;// 当前列表载入时所用的搜索内容

    private InputMethodManager inputMethod;

    boolean isProtocolType = false;

    /**
     * Page to request next; 0 after a short page, so the next load-more starts again from page 1.
     */
    private int page = 1;

    /**
     * Rows per page; it starts at 10 and after a short page becomes page times its old value.
     */
    private int pageSize = 10;

    /**
     * All rows shown; a first-page reply clears it before appending.
     */
    private List<StoreEntity.Apply> allVisited = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_seach_listview, null);
        editView = (EditText) view.findViewById(R.id.edit_title);
        imgClear = (ImageView) view.findViewById(R.id.img_delete);
        btnSearch = (Button) view.findViewById(R.id.btn_search);
        initPullRefreshListView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化pulltoRefreshListView属性
        setRefreshListMode(PullToRefreshBase.Mode.PULL_FROM_START);
        inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        // 请求数据：重建的视图保留了已载入的行，与下拉刷新一样从第一页载入
        page = 1;
        pageSize = 10;
        requestNetwork(true, "");
    }

    @Override
    protected void requestRefresh() {
        // Pull-down refresh drops any search text and reloads page 1 at size 10.
        page = 1;
        pageSize = 10;
        requestNetwork(false, "");
    }

    @Override
    protected void requestLoadMore() {
        super.requestLoadMore();
        // Worked case: a short second page leaves 15 rows with pageSize 20, giving remainder 15,
        // so page resets to 0 and then becomes 1, reloading everything as one page of 20. With 20
        // rows and pageSize 10 the remainder is 0, so page simply goes from 2 to 3.
        int flg = allVisited.size() % pageSize;
        if (flg != 0) {
            page = 0;
        }
        // 加载更多：沿用当前列表的搜索内容，而不是输入了却没搜索的文字
        page++;
        requestNetwork(false, searchStr);
    }

    /**
     * 初始化触发事件
     */
    private void initView() {

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除重新请求全部数据
                editView.setText("");
                // Clearing the text has already fired afterTextChanged, which hides both the clear
                // and search buttons.
                imgClear.setVisibility(View.GONE);
                // 重新请求数据
                page = 1;
                pageSize = 10;
                requestNetwork(true, "");
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isProtocolType = true;
                // 请求数据
                inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                if (allVisited.size() > 0) {
                    allVisited.clear();
                }
                page = 1;
                pageSize = 10;
                requestNetwork(true, contentStr);
            }
        });

        inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit caches the text and shows the clear and search buttons only while the
                // box is non-empty; typing alone sends no request.
                inputMethod.showSoftInput(editView, 0);
                contentStr = editView.getText().toString();
                if (contentStr.length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                    btnSearch.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.GONE);
                    btnSearch.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 请求拜访客户列表
     *
     * @param isProgress
     * @param storeName
     */
    private void requestNetwork(boolean isProgress, String storeName) {
        // 请求数据
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("type", "2");
        // page
        requestParams.put("page", String.valueOf(page));
        // pageSize
        requestParams.put("pageSize", String.valueOf(pageSize));
        // storeName
        requestParams.put("storeName", storeName);
        // Stored before sending so that requestLoadMore repeats the search that built the current
        // list.
        searchStr = storeName;
        requestHttpPost(Protocol.ProtocolType.YD_VISIT_LIST, requestParams, StoreEntity.class);
        setProgressShown(isProgress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        StoreEntity entity = (StoreEntity) responseObj;
        if (entity.success == 1) {
            inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
            int size = 0;
            if (entity.result != null) {
                // A first page replaces the list. pageSize stays as requested, so a widened reload
                // keeps its size.
                if (page == 1) {
                    allVisited.clear();
                    changeRefreshMore();
                    changeLoadMore1();
                }
                allVisited.addAll(entity.result);
                // Later pages set size to the new row count, and the list is scrolled to that
                // position after the rebuild. A first page keeps size 0 and stays at the top
                // unless it returned more than 10 rows.
                if (page != 1) {
                    size = allVisited.size();
                }
                if (entity.result.size() > 10) {
                    size = allVisited.size();
                }
                // A short page ends paging. For example, page 3 at size 10 returning 4 rows sets
                // pageSize to 30 and page to 0, then changeLoadMore runs; a full page enables
                // pull-from-end instead.
                if (entity.result.size() < pageSize) {
                    pageSize = page * pageSize;
                    page = 0;
                    changeLoadMore();
                } else {
                    pullFromEndEnable(true);
                }
            }
            // Runs even when result is null, rebuilding the adapter over the rows already held.
            refreshListView(allVisited);
            if (size > 0) {
                setListSelection(size);
            }
        } else {
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable error) {
        super.onHttpFailure(statusCode, error);
        // Passing null takes the else branch of showNoDataHint, so a failed request hides the
        // no-data layout rather than showing the hint.
        showNoDataHint(null);
    }

    /**
     * 刷新list view
     *
     * @param allVisited
     */
    private void refreshListView(List<StoreEntity.Apply> allVisited) {
        showNoDataHint(allVisited);
        // A new adapter is set on every call, over the list passed in, which is the allVisited
        // field.
        NoVisitAdapter<StoreEntity.Apply> adapter = new NoVisitAdapter<>(getActivity(), allVisited);
        listView.setAdapter(adapter);
    }

    /**
     * 列表为空时展示无数据提示
     *
     * @param allVisited
     */
    private void showNoDataHint(List<StoreEntity.Apply> allVisited) {
        // An empty list also turns off pull-from-end loading before the no-data text is shown.
        if (allVisited != null && (allVisited.size() <= 0)) {
            pullFromEndEnable(false);
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}
