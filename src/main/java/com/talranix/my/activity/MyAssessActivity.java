/*
 * Loads the signed-in user's evaluations into a pull-to-refresh list. setViewData shows a progress
 * dialog and starts the request; pulling down or up sets isRefresh or isLoadMore and sends the
 * same request again. The reply arrives in handlerMessage under code 32768, where a "200" result
 * merges the item rows into mArrayList and hands them to the adapter, and any pull still pending
 * is then marked finished. The progress dialog is dismissed after every message the handler
 * receives.
 */
package com.talranix.my.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.talranix.adapter.TeacherInfoAssessAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.Map;

public class MyAssessActivity extends MyBaseFragmentActivity implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private PullToRefreshLayout mRefreshLayout;// 刷新视图
    private PullableListView mListView;// 评价列表
    private ProgressDialog pd;// 提示框
    private Map<String, String> userMap;// 用户对象
    /**
     * Each stays true from the moment its pull starts until the reply handling reports that pull
     * finished and clears it.
     */
    private boolean isRefresh, isLoadMore;// 刷新控制

    private View view_status_bar, view_navigation_bar;
    private RelativeLayout rl_left;
    private TeacherInfoAssessAdapter assessAdapter;
    /**
     * Rows shown by the list, created on the first successful reply; the same list object is
     * passed to the adapter on every reply.
     */
    protected ArrayList<Map<String, Object>> mArrayList;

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
        switch (msg.what) {
            case 32768:
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
                if (resultList != null && resultList.size() > 0) {
                    // Only a result code of "200" touches the list; any other code, or a reply
                    // with no result rows, leaves the shown data as it was and drops through to
                    // finish the pull.
                    if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
                        ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");
                        if (itemList.size() < 1) {
                            utils.showToast(mContext, "暂无数据");
                        }
                        if (mArrayList == null) {
                            mArrayList = new ArrayList<Map<String, Object>>();
                        }
                        // A pull-down replaces everything, so the old rows are cleared before the
                        // new ones are added.
                        if (isRefresh) {
                            mArrayList.clear();
                        }
                        // Removing rows equal to the fetched ones before appending keeps a
                        // repeated row from appearing twice, since Map equality compares contents;
                        // with rows A, B held and a reply of B, C, the list becomes A, then B, C.
                        mArrayList.removeAll(itemList);
                        mArrayList.addAll(itemList);
                        setAssessAdapter(mArrayList);
                    }
                }
                // fall through: a "200" reply has finished the pull in setAssessAdapter, so only a
                // failed pull is still pending here, as after a failed request.
            case 39320:
            case 39321:
                if (isRefresh) {
                    mRefreshLayout.refreshFinish(1);
                    isRefresh = false;
                }
                if (isLoadMore) {
                    mRefreshLayout.loadmoreFinish(1);
                    isLoadMore = false;
                }
                break;

            default:
                break;
        }
        // Runs for every message, including codes not listed, so the dialog opened in setViewData
        // closes on the first reply of any kind.
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_student_my_assess);
        pd = new ProgressDialog(mContext);
    }

    @Override
    protected void initView() {
        userMap = ((MyApplication) getApplication()).getUserMap();

        mListView = (PullableListView) findViewById(R.id.content_view);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);

        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
    }

    @Override
    protected View getStatusBarView() {
        return view_status_bar;
    }

    @Override
    protected View getBottomView() {
        return view_navigation_bar;
    }

    @Override
    protected void setViewData() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        pd.setMessage("正在加载数据，请稍后...");
        pd.show();
        getUserAssessInfoThread();
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void getData() {

    }

    // 获取用户的评价信息
    private void getUserAssessInfoThread() {
        // The query has no page or offset parameter and always sends role "2", so refresh and
        // load-more ask for the same set; GetDataThread gets 32768 for the reply, and 39321 and
        // 39320, which the handler treats alike.
        String userId = getParse().isNull(userMap.get("userId"));
        String uri = String.format(
                "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryEvaluateInfo&Role=%s&UserId=%s", "2",
                userId);
        new GetDataThread(mContext, uri, handler, 32768, 39321, 39320).start();
    }

    // 设置教师评价适配器
    private void setAssessAdapter(ArrayList<Map<String, Object>> list) {
        // The adapter is built and attached once; every later reply only calls setData on it.
        if (mListView.getAdapter() == null) {
            if (assessAdapter == null) {
                assessAdapter = new TeacherInfoAssessAdapter(list, mContext, imageLoader, options);
            } else {
                assessAdapter.setData(list);
            }
            mListView.setAdapter(assessAdapter);
        } else {
            assessAdapter.setData(list);
        }
        // A successful update finishes a pending pull with 0, while the handler's fall-through
        // path uses 1; clearing the flags here is what stops that path from finishing the same
        // pull a second time.
        if (isRefresh) {
            mRefreshLayout.refreshFinish(0);
            isRefresh = false;
        }
        if (isLoadMore) {
            mRefreshLayout.loadmoreFinish(0);
            isLoadMore = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh = true;
        getUserAssessInfoThread();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadMore = true;
        getUserAssessInfoThread();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            default:
                break;
        }
    }

}
