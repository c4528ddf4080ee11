/*
 * Lets the user type a keyword, searches points of interest in the current city, and returns the
 * chosen place to the caller. Each text change starts a fresh asynchronous search from page 0
 * through searchKeyWord, and pulling up for more asks for the next page with the same query in
 * onLoadMore. Both paths share pageIndex and one PoiSearch. Results arrive in onPoiSearched, which
 * converts them to PositionBean rows, and tapping a row returns that bean through setResult.
 */
package com.talranix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talranix.adapter.SearchPositionListAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.bean.PositionBean;
import com.talranix.education.R;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索位置
 */
public class SearchPositionActivity extends MyBaseFragmentActivity implements
        PullToRefreshLayout.OnRefreshListener, PoiSearch.OnPoiSearchListener {
    //搜索关键字
    private EditText mInput_search;
    //列表、刷新View
    private PullableListView list;
    /**
     * Stays hidden from the start of a new search until its first page arrives, so the old list
     * never shows under the spinner.
     */
    private PullToRefreshLayout refreshLayout;
    //列表适配器
    private SearchPositionListAdapter adapter;
    private View mProgressBar;
    /**
     * Created on the first search and reused afterwards; later searches only swap its query, so
     * every callback comes through this one listener.
     */
    private PoiSearch poiSearch;
    // 城市编码
    private String cityCode;
    //返回
    private View mLl_back;
    //下一次要请求的页码
    private int pageIndex = 0;
    //状态栏 & 虚拟按键栏
    private View view_status_bar, view_navigation_bar;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean isUserMapNull() {
        return false;
    }

    @Override
    protected boolean isToken() {
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_position);
        // Read once when the screen opens, so a later change to MyApplication.cityCode does not
        // affect searches made here.
        cityCode = MyApplication.cityCode;
    }

    private void bindViews() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        mLl_back = findViewById(R.id.rl_return);
        mInput_search = (EditText) findViewById(R.id.input_search);
        mProgressBar = findViewById(R.id.progressBar);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        list = (PullableListView) findViewById(R.id.content_view);
    }

    @Override
    protected void initView() {
        bindViews();
    }

    @Override
    protected void setViewData() {
        // Paired with the empty onRefresh: new pages are fetched only by typing or by loading more
        // at the bottom.
        list.setRefresh(false);
        ColorDrawable divider = new ColorDrawable(0xffdddddd);
        list.setDivider(divider);
        // Indents the rows 10dp on the left, converted to pixels for the device density.
        list.setPadding(MyUtils.getInstance().dp2px(getApplicationContext(), 10), 0, 0, 0);
        adapter = new SearchPositionListAdapter(getApplicationContext());
        list.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        mLl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's PositionBean goes back to the calling screen under the "call_back" key
                // with RESULT_OK, and this screen then closes.
                PositionBean obj = (PositionBean) adapter.getItem(position);
                Intent it = new Intent();
                it.putExtra("call_back", obj);
                setResult(RESULT_OK, it);
                finish();
            }
        });
        mInput_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box starts no search and clears nothing, so the previous results stay
                // visible.
                if (s.length() != 0) {
                    adapter.clear();
                    searchKeyWord();
                }
            }
        });
    }

    /**
     * 根据关键字检索
     */
    private void searchKeyWord() {
        String searchText = mInput_search.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            Toast.makeText(getApplication(), "请输入要搜索的地址", Toast.LENGTH_SHORT).show();
        } else {
            // Limits the search to the three listed category groups within cityCode, ten results
            // per page.
            PoiSearch.Query query = new PoiSearch.Query(searchText, "生活服务|餐饮服务|商务住宅",
                    cityCode);
            query.setPageSize(10);
            if (poiSearch == null) {
                poiSearch = new PoiSearch(this, query);
                poiSearch.setOnPoiSearchListener(this);
            } else {
                poiSearch.setQuery(query);
            }
            adapter.clear();
            mProgressBar.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            pageIndex = 0;
            // The post-increment requests page 0 and leaves pageIndex at 1, so the first
            // onLoadMore asks for page 1, the next for page 2, and so on.
            poiSearch.getQuery().setPageNum(pageIndex++);
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Returns without doing anything if the views have not been bound yet.
        if (null == mProgressBar) {
            return;
        }
        // A page for an earlier keyword's query is dropped: the list now waits for the new one.
        if (result != null && result.getQuery() != poiSearch.getQuery()) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        // rCode 0 is taken as success; the page's items are appended, not put in place of earlier
        // rows.
        if (rCode == 0) {
            List<PoiItem> lPoiItems = result.getPois(); // 取得当前页的poiitem数据
            List<PositionBean> positionBeans = new ArrayList<>();
            for (PoiItem poiItem : lPoiItems) {
                PositionBean pbean = new PositionBean();
                pbean.setAddress1(poiItem.getTitle());
                pbean.setAddress2(poiItem.getSnippet());
                pbean.setLat(poiItem.getLatLonPoint().getLatitude());
                pbean.setLon(poiItem.getLatLonPoint().getLongitude());
                positionBeans.add(pbean);
            }
            if (refreshLayout.getVisibility() == View.GONE) {
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.requestLayout();
            }
            adapter.addAll(positionBeans);
            list.setBackgroundResource(R.color.white);
            // Ends the load-more state with 0 after a good page and with 1 after a failed one; the
            // list stays as it was on failure.
            refreshLayout.loadmoreFinish(0);
        } else {
            refreshLayout.loadmoreFinish(1);
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Reuses the current query and moves it to the next page, so new rows continue the same
        // keyword's results.
        poiSearch.getQuery().setPageNum(pageIndex++);
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected View getStatusBarView() {
        return view_status_bar;
    }

    @Override
    protected View getBottomView() {
        return view_navigation_bar;
    }
}
