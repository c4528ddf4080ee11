/*
 * Shows the collected questions of the user held in the application's user map in a
 * pull-to-refresh list, opens one in QuestionDescActivity, and deletes one after confirmation.
 * setViewData shows a progress dialog and starts the query; GetDataThread reports back through
 * handlerMessage with one of the message codes it was given. A successful query merges the
 * returned rows into mArrayList and pushes them to the adapter, whose item callbacks land in
 * itemClick. A successful delete sets isRefresh and reruns the query. isRefresh and isLoadMore
 * record which pull gesture is waiting for its finish call.
 */
package com.talranix.my.student.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talranix.adapter.MyCollectQuestionAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.question.activity.QuestionDescActivity;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 用途描述：我的收藏
 */

public class MyCollectActivity extends MyBaseFragmentActivity implements PullToRefreshLayout.OnRefreshListener, OnItemClickListener {
    private View view_status_bar;
    private View view_navigation_bar;
    private RelativeLayout rl_left;
    private PullToRefreshLayout mRefreshLayout;
    private PullableListView mListView;

    private ProgressDialog pd;
    /**
     * Rows shown by the list; created on the first successful reply and handed to the adapter on
     * each one.
     */
    protected ArrayList<Map<String, Object>> mArrayList;
    private MyCollectQuestionAdapter myCollectQuestionAdapter;
    /**
     * Set by onRefresh or onLoadMore (isRefresh also after a delete) and cleared once the matching
     * finish call is made, in setHistoryAnswerAdapter or in the failure branch of handlerMessage.
     */
    private boolean isRefresh, isLoadMore;

    /**
     * Read in initView; its "userId" is sent with both the query and the delete request.
     */
    private Map<String, String> userMap;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
        }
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
        switch (msg.what) {
            case 32768:
                Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
                // The first "result" entry carries the status; only code "200" lets the "item"
                // rows reach the list.
                ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
                if (resultList != null && resultList.size() > 0) {
                    if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
                        ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");
                        if (mArrayList == null) {
                            mArrayList = new ArrayList<Map<String, Object>>();
                        }
                        // A refresh, including the reload after a delete, replaces the rows;
                        // otherwise incoming rows are merged onto the existing ones.
                        if (isRefresh) {
                            mArrayList.clear();
                        }
                        // onLoadMore sends the same query as onRefresh, so rows equal by Map
                        // equality to incoming ones are removed first; e.g. current [A, B] with
                        // reply [B, C] becomes [A], then [A, B, C], with no duplicate B.
                        mArrayList.removeAll(itemList);
                        mArrayList.addAll(itemList);
                        // An empty reply still reaches setHistoryAnswerAdapter, so a refresh that
                        // returns nothing clears the list as well as showing the toast.
                        if (itemList.size() < 1) {
                            utils.showToast(mContext, "暂无数据");
                        }
                        setHistoryAnswerAdapter(mArrayList);
                    }
                }
                // fall through: a "200" reply has finished the pull in setHistoryAnswerAdapter, so
                // only a failed pull is still pending here, as after a failed request.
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
            case 32770:
                Map<String, Map<String, Object>> deleteMapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> deleteResultList = Resolve.getInstance().getList(deleteMapXML, "result");
                if (deleteResultList != null && deleteResultList.size() > 0) {
                    if (getParse().isNull(deleteResultList.get(0).get("code")).equals("200")) {
                        utils.showToast(mContext, "删除成功");
                        // Reloads with isRefresh set, so the "200" branch above clears mArrayList
                        // and the deleted row disappears; any other code leaves the list as it
                        // was.
                        isRefresh = true;
                        getCollectQuestionThread();
                    }
                }
                break;
        }

        // Runs for every message, including the two failure codes given to GetDataThread, so the
        // dialog also closes after a failed request.
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_student_my_collect);
        // Created here because handlerMessage and setViewData call pd.isShowing unconditionally,
        // so init has to run before either.
        pd = new ProgressDialog(mContext);
    }

    @Override
    protected void initView() {
        // userMap is used by every request, so initView must run before setViewData starts the
        // first query.
        userMap = ((MyApplication) this.getApplication()).getUserMap();
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        mListView = (PullableListView) findViewById(R.id.content_view);
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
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
        // Dismissing before show keeps a single visible dialog if setViewData runs again while an
        // earlier load still shows it.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        pd.setMessage("正在加载数据，请稍后...");
        pd.show();

        // First load with both flags false, so the reply only fills the list and makes no finish
        // call on the refresh layout.
        getCollectQuestionThread();
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void getData() {
    }

    /**
     * 查询收藏问题
     */
    private void getCollectQuestionThread() {
        String userId = getParse().isNull(userMap.get("userId"));
        String uri = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=QueryCollectionQuestion&UserId=" + userId;
        // 32768 selects the list branch of handlerMessage; 39321 and 39320 go straight to the
        // finish calls with status 1.
        new GetDataThread(mContext, uri, handler, 32768, 39321, 39320).start();
    }

    /**
     * 适配器数据
     */
    private void setHistoryAnswerAdapter(ArrayList<Map<String, Object>> arrayList) {
        // The adapter is built once with this activity as item listener and then reused; later
        // replies only swap its data through setData.
        if (mListView.getAdapter() == null) {
            if (myCollectQuestionAdapter == null) {
                myCollectQuestionAdapter = new MyCollectQuestionAdapter(arrayList, mContext, imageLoader, options);
                myCollectQuestionAdapter.setOnItemClickListener(this);
            } else
                myCollectQuestionAdapter.setData(arrayList);
            mListView.setAdapter(myCollectQuestionAdapter);
        } else {
            myCollectQuestionAdapter.setData(arrayList);
        }

        // Status 0 for a pull that got a "200" reply, where the failure path passes 1; clearing
        // the flag keeps the fall-through branch from finishing the same pull again.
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
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh = true;
        getCollectQuestionThread();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadMore = true;
        getCollectQuestionThread();
    }

    @Override
    public void itemClick(View v, final ArrayList<Map<String, Object>> list, final int position) {
        switch (v.getId()) {
            case R.id.ll_layout:// 查看
                Intent layoutIntent = new Intent(mContext, QuestionDescActivity.class);
                Bundle bundle = new Bundle();
                // The whole row map goes to QuestionDescActivity under "questionInfo"; the cast
                // needs that map to be Serializable or it throws ClassCastException.
                bundle.putSerializable("questionInfo", (Serializable) list.get(position));
                layoutIntent.putExtras(bundle);
                startActivity(layoutIntent);
                break;
            case R.id.iv_delete:// 删除
                // Read before the dialog opens and kept final so the button listener sends the id
                // of the row that was tapped.
                final String collectionId = getParse().isNull(list.get(position).get("CollectionId"));
                new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确定要删除收藏的问题？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String userId = userMap.get("userId");
                                String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DeleteCollectionQuestion&UserId=%s&CollectionId=%s", userId, collectionId);
                                // Uses 32770 for success, so the reply goes to the delete branch
                                // of handlerMessage; the failure codes are shared with the query.
                                new GetDataThread(mContext, uri, handler, 32770, 39321, 39320).start();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }
}
