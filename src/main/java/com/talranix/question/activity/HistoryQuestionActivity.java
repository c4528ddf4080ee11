/*
 * Shows two tabbed lists, history questions and history answers, loaded from the backend.
 * setViewData shows a progress dialog and requests the question list. Tab clicks flip
 * isHistoryQuestion and request the other list, and pull-to-refresh or load-more re-requests the
 * current tab. Each reply reaches handlerMessage, which copies the items into mArrayList and
 * passes them to the current tab's adapter. Whatever the reply, it then closes the dialog and any
 * open pull indicator. Both requests go through GetDataThread, which posts to the inherited
 * handler.
 */
package com.talranix.question.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.adapter.QuestionHistoryAnswerAdapter;
import com.talranix.adapter.QuestionHistoryQuestionAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 历届问答
 *
 */
public class HistoryQuestionActivity extends MyBaseFragmentActivity implements
        PullToRefreshLayout.OnRefreshListener, OnItemClickListener {

    private View view_status_bar;            // 获取状态栏高度
    private View view_navigation_bar;        // 获取虚拟按键高度
    private RelativeLayout rl_left;           // 顶部控件 左侧按钮
    private TextView tv_history_question;     // 历届问题
    private TextView tv_history_answer;       // 历届答疑
    private PullableListView mListView;       // ListView
    private PullToRefreshLayout mRefreshLayout;                     // 刷新、加载 界面
    private Map<String, String> userMap;      // 后台登录信息
    /**
     * Chooses which request and adapter are used; handlerMessage compares it with the reply's what
     * code to drop replies for the tab no longer shown.
     */
    private boolean isHistoryQuestion = true;           // 判断当前显示 历届问题 还是 历届答疑
    /**
     * Set by onRefresh and cleared once the refresh indicator is finished, either in an adapter
     * setter or at the end of handlerMessage.
     */
    private boolean isRefresh;
    /**
     * Set by onLoadMore; while true, a new request does not clear the list, and it is cleared when
     * the load-more indicator finishes.
     */
    private boolean isLoadMore;
    /**
     * One list shared by both tabs; each successful reply replaces its whole contents.
     */
    protected ArrayList<Map<String, Object>> mArrayList;       // ListView 数据源
    private QuestionHistoryQuestionAdapter historyQuestionAdapter;
    private QuestionHistoryAnswerAdapter historyAnswerAdapter;
    private ProgressDialog pd;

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
            case 32769:     //　历届答疑请求成功
            case 32768:     //　接口请求成功
                // Example: the question tab is active (true) and a reply with what 32769 arrives;
                // (false) != true, so the data is skipped, but the dialog and indicator cleanup
                // below still runs.
                if ((msg.what == 32768) != isHistoryQuestion)   // 已切换标签，丢弃另一个标签的回复
                    break;
                Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj; //　获取解析后数据
                ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");    //　获取result标签信息
                // Rows are shown only when the first result record has code "200"; an empty result
                // or any other code leaves the list as it is and falls through to the failure
                // cleanup.
                if (resultList != null && resultList.size() > 0 && getParse().isNull(resultList.get(0).get("code")).equals("200")) {
                    ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");    //　获取item标签信息
                    // An empty item list still goes through, so the list is cleared and the
                    // adapter gets no rows after the toast.
                    if (itemList.size() < 1) {      // 如果后台传回来的list数据为空时，那么提示
                        utils.showToast(mContext, "暂无数据");
                    }
                    if (mArrayList == null)
                        mArrayList = new ArrayList<>();
                    // Contents are replaced, not appended, so a load-more reply, whose URI is the
                    // same as a refresh, shows the same full list again.
                    mArrayList.clear();
                    mArrayList.removeAll(itemList);
                    mArrayList.addAll(itemList);
                    if (isHistoryQuestion){ // 历届问题
                        setHistoryQuestionAdapter(mArrayList);  // 设置Adapter 历届问题
                    } else {    // 历届答疑
                        setHistoryAnswerAdapter(mArrayList);    // 设置Adapter 历届答疑
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every message, including the thread's other what codes, which reach only the
        // default branch.
        if (pd.isShowing())
            pd.dismiss();
        // 请求失败或返回非200时，也结束刷新、加载
        if (isRefresh) {
            // Argument 1 here versus 0 in the adapter setters marks the two outcomes; a successful
            // reply has already cleared the flag, so the indicator is never finished twice.
            mRefreshLayout.refreshFinish(1);
            isRefresh = false;
        }
        if (isLoadMore) {
            mRefreshLayout.loadmoreFinish(1);
            isLoadMore = false;
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question_old_question_answer);
        // The dialog must exist before setViewData and any handler message, since both call it
        // without a null check.
        pd = new ProgressDialog(mContext);
    }

    @Override
    protected void initView() {
        // Requests read userId from this map.
        userMap = ((MyApplication) getApplication()).getUserMap();
        mArrayList = new ArrayList<>();
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        mListView = (PullableListView) findViewById(R.id.content_view);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        tv_history_question = (TextView) findViewById(R.id.tv_history_question);
        tv_history_answer = (TextView) findViewById(R.id.tv_history_answer);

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
        // The single dialog is closed before it is shown again with the message.
        if (pd.isShowing())
            pd.dismiss();
        pd.setMessage("正在加载数据，请稍后...");
        pd.show();
        getHistoryQuestionThread();
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
        tv_history_question.setOnClickListener(this);
        tv_history_answer.setOnClickListener(this);
        // Pull gestures call onRefresh and onLoadMore below.
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;

            case R.id.tv_history_question:
                // Clicking the tab already shown does nothing, so no duplicate request is sent.
                if (!isHistoryQuestion) {
                    tv_history_question.setTextColor(getResources().getColor(R.color.main_color));
                    tv_history_question.setBackgroundResource(R.drawable.tv_white_home_title);

                    tv_history_answer.setTextColor(getResources().getColor(R.color.white));
                    tv_history_answer.setBackgroundResource(R.drawable.tv_red_home_title);

                    // Flipped before the request so the reply's what code passes the tab check in
                    // handlerMessage.
                    isHistoryQuestion = true;
                    if (pd.isShowing())
                        pd.dismiss();
                    pd.setMessage("正在加载数据，请稍后...");
                    pd.show();
                    getHistoryQuestionThread();
                }
                break;
            case R.id.tv_history_answer:
                if (isHistoryQuestion) {
                    tv_history_answer.setTextColor(getResources().getColor(R.color.main_color));
                    tv_history_answer.setBackgroundResource(R.drawable.tv_white_home_title);

                    tv_history_question.setTextColor(getResources().getColor(R.color.white));
                    tv_history_question.setBackgroundResource(R.drawable.tv_red_home_title);
                    isHistoryQuestion = false;
                    if (pd.isShowing())
                        pd.dismiss();
                    pd.setMessage("正在加载数据，请稍后...");
                    pd.show();
                    getHistoryAnswerThread();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 清空、刷新数据
     */
    public void refert() {
        // Pushes an empty list into each adapter that exists, so the previous tab's rows disappear
        // while the new request runs.
        if (mArrayList == null)
            mArrayList = new ArrayList<>();
        mArrayList.clear();
        if (historyQuestionAdapter != null)
            historyQuestionAdapter.setData(mArrayList);
        if (historyAnswerAdapter != null)
            historyAnswerAdapter.setData(mArrayList);
    }

    /**
     *  设置Adapter（历届问题）
     */
    private void setHistoryQuestionAdapter(ArrayList<Map<String, Object>> list) {
        // If the question adapter is the one attached, only its data is replaced; if nothing or
        // the answer adapter is attached, the question adapter is created or reused and then
        // attached. Example: switching back from answers, getAdapter() equals
        // historyAnswerAdapter, so the else branch reattaches the question adapter.
        if (mListView.getAdapter() != null && mListView.getAdapter() != historyAnswerAdapter)
            historyQuestionAdapter.setData(list);
        else {
            if (historyQuestionAdapter == null) {
                // The image loader and display options come from the base class; this activity is
                // the row click listener.
                historyQuestionAdapter = new QuestionHistoryQuestionAdapter(list, mContext, imageLoader, options);
                historyQuestionAdapter.setOnItemClickListener(this);
            } else
                historyQuestionAdapter.setData(list);
            mListView.setAdapter(historyQuestionAdapter);
        }
        // A response with code "200" finishes the pull indicators here as a success; handlerMessage
        // finishes them as a failure after any other outcome.
        if (isRefresh) {
            mRefreshLayout.refreshFinish(0);
            isRefresh = false;
        }
        if (isLoadMore) {
            mRefreshLayout.loadmoreFinish(0);
            isLoadMore = false;
        }
    }

    /**
     *  设置Adapter（历届答疑）
     */
    private void setHistoryAnswerAdapter(ArrayList<Map<String, Object>> list) {
        // Mirror of setHistoryQuestionAdapter with the two adapters swapped.
        if (mListView.getAdapter() != null && mListView.getAdapter() != historyQuestionAdapter)
            historyAnswerAdapter.setData(list);
        else {
            if (historyAnswerAdapter == null) {
                historyAnswerAdapter = new QuestionHistoryAnswerAdapter(list, mContext, imageLoader, options);
                historyAnswerAdapter.setOnItemClickListener(this);
            } else
                historyAnswerAdapter.setData(list);
            mListView.setAdapter(historyAnswerAdapter);
        }
        if (isRefresh) {
            mRefreshLayout.refreshFinish(0);
            isRefresh = false;
        }
        if (isLoadMore) {
            mRefreshLayout.loadmoreFinish(0);
            isLoadMore = false;
        }
    }

    /**
     * 请求后台接口，获取历届问题数据
     */
    private void getHistoryQuestionThread() {
        // A first load, a refresh or a tab switch clears the rows first; a load-more keeps them
        // until the reply replaces them.
        if (!isLoadMore)     // 当刷新的时候，清空数据源
            refert();
        String userId = getParse().isNull(userMap.get("userId"));
        // userId is inserted into the query string without encoding.
        String uri = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=QueryUserQuestionList&UserId=" + userId;
        // 32768 is the what code handlerMessage treats as the question reply; the other two codes
        // are not matched there, so such messages only close the dialog and indicators.
        new GetDataThread(mContext, uri, handler,
                32768, 39321, 39320).start();
    }

    /**
     * 请求后台接口，获取历届答疑数据
     */
    private void getHistoryAnswerThread() {
        if (!isLoadMore)     // 当刷新的时候，清空数据源
            refert();
        String userId = getParse().isNull(userMap.get("userId"));
        String role;
        if (MyApplication.isTeach)
            role = "1";
        else role = "2";
        //状态 1老师，2学生
        String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=HistoryAnswer&UserId=%s&Role=%s", userId, role);
        // 32769 marks the answer reply for the tab check in handlerMessage.
        new GetDataThread(mContext, uri, handler,
                32769, 39321, 39320).start();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Set before the request so the reply finishes the refresh indicator.
        isRefresh = true;
        if (isHistoryQuestion)
            getHistoryQuestionThread();
        else getHistoryAnswerThread();

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Set before the request so the list is not cleared and the reply finishes the load-more
        // indicator.
        isLoadMore = true;
        if (isHistoryQuestion)
            getHistoryQuestionThread();
        else getHistoryAnswerThread();
    }

    @Override
    public void itemClick(View v, ArrayList<Map<String, Object>> list, int position) {
        switch (v.getId()) {
            // Only clicks on the row layout open the detail screen.
            case R.id.ll_layout:
                Intent layoutIntent = new Intent(mContext, QuestionDescActivity.class);
                Bundle bundle = new Bundle();
                // The clicked row's map goes to QuestionDescActivity under the key questionInfo.
                bundle.putSerializable("questionInfo", (Serializable) list.get(position));
                layoutIntent.putExtras(bundle);
                startActivity(layoutIntent);
                break;
            default:
                break;
        }
    }


}
