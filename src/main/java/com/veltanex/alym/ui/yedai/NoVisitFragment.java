/*
 * Lists stores not yet visited, with a search box, a clear icon and a search button above a
 * pull-to-refresh list. Every request goes through requestNetwork. It posts YD_VISIT_LIST with
 * type 1, page, pageSize and a store-name filter, and records that filter in searchStr.
 * onHttpSuccess merges the answer into allNoVisit and rebinds the list. Opening the view,
 * refreshing and clearing load page 1 with no filter; the search button loads page 1 with the
 * typed text; load-more repeats the last filter.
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
 * 未到店
 */
public class NoVisitFragment extends BaseRefreshListFragment {

    /**
     * Rows shown in the list; a search or a clear empties it, and any first-page answer replaces
     * it.
     */
    private List<StoreEntity.Apply> allNoVisit = new ArrayList<>();
    private EditText editView;
    private ImageView imgClear;
    private Button btnSearch;
    boolean isProtocolType = false;
    private int page = 1;
    private int pageSize = 10;
    /**
     * Text in the search box, stored on every edit; the search button sends it as the filter.
     */
    private String contentStr;
    private String searchStr;// 当前列表载入时所用的搜索内容
    private InputMethodManager inputMethod;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_seach_listview, null);
        editView = (EditText) view.findViewById(R.id.edit_title);
        imgClear = (ImageView) view.findViewById(R.id.img_delete);
        btnSearch = (Button) view.findViewById(R.id.btn_search);
        // The pull-to-refresh list is set up on this layout here, before onViewCreated and the
        // requests use it.
        initPullRefreshListView(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be fetched before initView, because its listeners and its first keyboard hide use
        // it.
        inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        initView();
        // A rebuilt view keeps the loaded rows, so it starts again from page 1 with 10 rows, as a
        // refresh does, and the answer replaces them.
        page = 1;
        pageSize = 10;
        requestNetwork(true, "");
    }

    @Override
    protected void requestRefresh() {
        // Sends an empty filter, which also resets searchStr, so a refresh drops any search in
        // force for later load-mores too.
        page = 1;
        pageSize = 10;
        requestNetwork(false, "");
    }

    private void initView() {
        //清空内容
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also fires afterTextChanged, which hides the search button as
                // well.
                editView.setText("");
                imgClear.setVisibility(View.GONE);
                if (allNoVisit.size() > 0) {
                    allNoVisit.clear();
                }
                page = 1;
                pageSize = 10;
                requestNetwork(true, "");
            }
        });

        //搜索按钮
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProtocolType = true;
                inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                //根据输入内容显示
                if (allNoVisit.size() > 0) {
                    allNoVisit.clear();
                }
                page = 1;
                pageSize = 10;
                requestNetwork(true, contentStr);
            }
        });

        inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit shows the keyboard again and stores the text. The clear and search
                // buttons are shown only while the text is non-empty.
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

    @Override
    protected void requestLoadMore() {
        super.requestLoadMore();
        // Same rule as the message list. For example, 25 rows at 10 per page go back to page 1; 20
        // rows at page 2 move on to page 3. The search text the list was loaded with is sent
        // again, not text typed but never searched.
        int count = allNoVisit.size() % pageSize;
        if (count != 0) {
            page = 0;
        }
        page++;
        requestNetwork(false, searchStr);
    }

    /**
     * 搜索接口
     *
     * @param progress
     */
    private void requestNetwork(boolean progress, String storeName) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("type", "1");
        requestParams.put("page", String.valueOf(page));
        requestParams.put("pageSize", String.valueOf(pageSize));
        requestParams.put("storeName", storeName);//搜索内容
        searchStr = storeName;
        requestHttpPost(Protocol.ProtocolType.YD_VISIT_LIST, requestParams, StoreEntity.class);

        setProgressShown(progress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        StoreEntity entity = (StoreEntity) responseObj;
        if (entity.success == 1) {
            //软件盘隐藏
            inputMethod.hideSoftInputFromWindow(editView.getWindowToken(), 0);
            // As in the message list, this becomes the new row count for a later page or for an
            // answer over 10 rows, and is then passed to setListSelection.
            int offset = 0;
            if (entity.result != null) {
                // A first-page answer replaces the list. pageSize stays as requested, so a widened
                // reload keeps its size for the short-page check.
                if (page == 1) {
                    allNoVisit.clear();
                    changeRefreshMore();
                    changeLoadMore1();

                }
                allNoVisit.addAll(entity.result);
                if (page != 1)
                    offset = allNoVisit.size();
                if (entity.result.size() > 10)
                    offset = allNoVisit.size();


                //数据不够一页时停止加载更多数据
                if (entity.result.size() < pageSize) {
                    // Example: page 3 at 10 per page returns 4 rows, 24 in all. pageSize becomes
                    // 30 and page 0. The next load-more (24 % 30 is 24) asks for page 1 with 30
                    // rows, and the page-1 branch above replaces the list with them.
                    pageSize = page * pageSize;
                    page = 0;
                    changeLoadMore();
                } else {
                    pullFromEndEnable(true);
                }
            }
            refreshListView(allNoVisit);
            if (offset > 0) {
                setListSelection(offset);
            }
        } else {
            // The server's message, or the generic network error if it is empty, is shown as an
            // alert crouton.
            String msg = entity.message;
            if (TextUtils.isEmpty(msg))
                msg = getString(R.string.common_network_error);
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable error) {
        super.onHttpFailure(statusCode, error);
        showNoDataHint(null);
    }

    private void refreshListView(List<StoreEntity.Apply> allNoVisit) {
        // From onHttpSuccess, the argument is the field list itself, and each call binds a new
        // adapter.
        showNoDataHint(allNoVisit);
        NoVisitAdapter<StoreEntity.Apply> adapter = new NoVisitAdapter<>(getActivity(), allNoVisit);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint(List<StoreEntity.Apply> allNoVisit) {
        // onHttpFailure passes null, which takes the else branch: the no-data layout is hidden and
        // pull-from-end is left as it was.
        if (allNoVisit != null && allNoVisit.size() <= 0) {
            pullFromEndEnable(false);
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}
