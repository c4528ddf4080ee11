/*
 * Lets the user pick a school level, then a grade, then an optional subject, and returns the
 * choice to the calling activity. setViewData starts a chain of requests; each response arrives in
 * handlerMessage, which marks the first entry selected, stores its id and name and requests the
 * next level, so one load fills the school, grade and subject lists in turn. Item clicks in the
 * three lists redo the same cascade from the tapped level and clear the choices below it. The m*
 * id/name fields and mold*Position indexes are the shared selection state that the right button
 * packs into the result Intent.
 */
package com.talranix.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talranix.adapter.HomeGradeAdapter;
import com.talranix.adapter.HomeSubjectAdapter;
import com.talranix.adapter.Home_h_lv_schoolLevelAdapter;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.horizontallistview.HorizontalListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.Map;

public class ChooseCourseActivity extends MyBaseFragmentActivity {
    private View view_status_bar, view_navigation_bar;
    private RelativeLayout rl_left, rl_right;
    private HorizontalListView horizontalListView;
    private ListView lv_left, lv_right;

    private Home_h_lv_schoolLevelAdapter schoolLevelAdapter;
    private HomeGradeAdapter homeGradeAdapter;
    private HomeSubjectAdapter homeSubjectAdapter;

    private ArrayList<Map<String, Object>> schoolItemList;//学校级别列表

    private String mSchoolId;//学校级别Id
    private String mSchoolName;
    private String mGradeId;//年级Id
    private String mGradeName;
    private String mSubjectId;//科目Id
    private String mSubjectName;

    /**
     * Index of the highlighted entry in each list. School and grade start at 0 because
     * handlerMessage auto-selects the first row of each loaded list; subject starts at -1 because
     * no subject is auto-selected, and -1 means none.
     */
    private int moldSchoolPosition = 0;
    private int moldGradePosition = 0;
    private int moldSubjectPosition = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            case R.id.rl_right:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                // All six values go through isNull first because any of them can still be null
                // here, e.g. the subject when none was tapped, or the grade when the chosen school
                // returned no grades; equals is called on mSubjectName right after, so the result
                // must not be null.
                mSchoolName = getParse().isNull(mSchoolName);
                mGradeName = getParse().isNull(mGradeName);
                mSubjectName = getParse().isNull(mSubjectName);
                mSchoolId = getParse().isNull(mSchoolId);
                mGradeId = getParse().isNull(mGradeId);
                mSubjectId = getParse().isNull(mSubjectId);
                // The subject is optional: with one chosen it is bracketed and appended, e.g.
                // school "Primary", grade "Grade 1", subject "Math" gives "Primary —— Grade
                // 1(Math)", and with no subject the text is just "Primary —— Grade 1".
                if (!mSubjectName.equals("")) {
                    mSubjectName = "(" + mSubjectName + ")";
                }
                String course = mSchoolName + " —— " + mGradeName + mSubjectName;
                Intent intent = new Intent();
                // Only the display text and the grade and subject ids are returned; the school id
                // is not put into the Intent.
                intent.putExtra("course", course);
                intent.putExtra("mGradeId", mGradeId);
                intent.putExtra("mSubjectId", mSubjectId);
                // Result code 2 and these extras go back to an activity that started this one for
                // a result.
                setResult(2, intent);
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
            // The three responses share one shape: a result list whose first entry holds the code,
            // and an item list with the rows; only code "200" is acted on, and any other code or
            // an empty result list leaves the screen unchanged.
            case 4096://学校级别
                Map<String, Map<String, Object>> schoolMapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> schoolResultList = Resolve.getInstance().getList(schoolMapXML, "result");
                if (schoolResultList != null && schoolResultList.size() > 0) {
                    String code = getParse().isNull(schoolResultList.get(0).get("code"));
                    if (code.equals("200")) {
                        schoolItemList = Resolve.getInstance().getList(schoolMapXML, "item");
                        if (schoolItemList.size() > 0) {
                            // Marking the first row and storing its id and name makes it the
                            // default choice, and requesting its grades right away continues the
                            // cascade without a tap.
                            schoolItemList.get(0).put("isSelect", true);
                            String firstSchoolId = getParse().isNull(schoolItemList.get(0).get("id"));
                            getSchoolGradeThread(firstSchoolId);
                            mSchoolId = firstSchoolId;
                            mSchoolName = getParse().isNull(schoolItemList.get(0).get("Name"));
                        }
                        setSchoolLevelAdapter(schoolItemList);
                    }
                }
                break;
            case 4097://年级
                Map<String, Map<String, Object>> schoolGradeMapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> schoolGradeResultList = Resolve.getInstance().getList(schoolGradeMapXML, "result");
                if (schoolGradeResultList != null && schoolGradeResultList.size() > 0) {
                    String gradeCode = getParse().isNull(schoolGradeResultList.get(0).get("code"));
                    if (gradeCode.equals("200")) {
                        ArrayList<Map<String, Object>> schoolGradeItemList = Resolve.getInstance().getList(schoolGradeMapXML, "item");
                        if (schoolGradeItemList.size() > 0) {
                            schoolGradeItemList.get(0).put("isSelect", true);
                            String firstGradeId = getParse().isNull(schoolGradeItemList.get(0).get("id"));
                            getGradeSubjectThread(firstGradeId);
                            mGradeId = firstGradeId;
                            mGradeName = getParse().isNull(schoolGradeItemList.get(0).get("Name"));
                        } else {
                            // A school with no grades also clears the subject list, since no grade
                            // request follows that could refill it.
                            setGradeSubjectAdapter(null);
                        }
                        setSchoolGradeAdapter(schoolGradeItemList);
                    }
                }
                break;
            case 4098://科目
                Map<String, Map<String, Object>> subjectMapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> subjectResultList = Resolve.getInstance().getList(subjectMapXML, "result");
                if (subjectResultList != null && subjectResultList.size() > 0) {
                    String subjectCode = getParse().isNull(subjectResultList.get(0).get("code"));
                    if (subjectCode.equals("200")) {
                        ArrayList<Map<String, Object>> subjectItemList = Resolve.getInstance().getList(subjectMapXML, "item");
                        // Subjects are shown with no row marked, matching moldSubjectPosition
                        // being -1 until the user taps one.
                        setGradeSubjectAdapter(subjectItemList);
                    }
                }
                break;
            case 39320://数据异常
                utils.showToast(mContext, getString(R.string.data_exception_zh));
                break;
            case 39321://网络请求异常
                utils.showToast(mContext, getString(R.string.network_exception));
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_courses);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        horizontalListView = (HorizontalListView) findViewById(R.id.h_listview);
        lv_left = (ListView) findViewById(R.id.lv_left);
        lv_right = (ListView) findViewById(R.id.lv_right);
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
        // Starts the whole cascade: the school-level response triggers the grade request, and the
        // grade response triggers the subject request.
        getSchoolLevelThread();
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the school that is already selected does nothing, so no repeated request
                // is sent.
                if (position != moldSchoolPosition) {
                    // Grade and subject choices belonged to the old school, so they are cleared;
                    // the grade index goes back to 0 because the coming grade response marks its
                    // first row, and the subject index goes back to -1 for none.
                    mGradeId = null;
                    mGradeName = null;
                    moldGradePosition = 0;
                    mSubjectId = null;
                    mSubjectName = null;
                    moldSubjectPosition = -1;

                    // The list is the adapter's own data, so flipping isSelect on the new and old
                    // rows and handing it back moves the highlight; the old row must be cleared
                    // before moldSchoolPosition is overwritten. Example: moving from 0 to 2 sets
                    // row 2 true, row 0 false, then stores 2.
                    ArrayList<Map<String, Object>> list = ((Home_h_lv_schoolLevelAdapter) parent.getAdapter()).getData();
                    list.get(position).put("isSelect", true);
                    list.get(moldSchoolPosition).put("isSelect", false);
                    setSchoolLevelAdapter(list);
                    moldSchoolPosition = position;

                    mSchoolId = getParse().isNull(list.get(position).get("id"));
                    mSchoolName = getParse().isNull(list.get(position).get("Name"));
                    getSchoolGradeThread(mSchoolId);
                }
            }
        });

        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern one level down: a new grade clears only the subject choice and
                // requests that grade's subjects.
                if (moldGradePosition != position) {
                    mSubjectId = null;
                    mSubjectName = null;
                    moldSubjectPosition = -1;

                    ArrayList<Map<String, Object>> list = ((HomeGradeAdapter) parent.getAdapter()).getData();
                    list.get(position).put("isSelect", true);
                    list.get(moldGradePosition).put("isSelect", false);
                    setSchoolGradeAdapter(list);
                    moldGradePosition = position;
                    mGradeId = getParse().isNull(list.get(position).get("id"));
                    mGradeName = getParse().isNull(list.get(position).get("Name"));
                    getGradeSubjectThread(mGradeId);
                }
            }
        });
        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (moldSubjectPosition != position) {
                    ArrayList<Map<String, Object>> list = ((HomeSubjectAdapter) parent.getAdapter()).getData();
                    list.get(position).put("isSelect", true);
                    // At -1 no earlier subject row is highlighted, so there is nothing to clear
                    // and get(-1) is avoided.
                    if (moldSubjectPosition != -1) {
                        list.get(moldSubjectPosition).put("isSelect", false);
                    }
                    setGradeSubjectAdapter(list);
                    moldSubjectPosition = position;
                    mSubjectId = getParse().isNull(list.get(position).get("id"));
                    // Subject rows carry their label under the Subject key, not Name as school and
                    // grade rows do.
                    mSubjectName = getParse().isNull(list.get(position).get("Subject"));
                }
            }
        });
    }

    @Override
    protected void getData() {

    }

    /*获取学校级别*/
    private void getSchoolLevelThread() {
        // All three requests use GetEducationList and differ only in FilterType (1 school level, 2
        // grade, 3 subject) and FilterId, the parent's id; school levels have no parent, so
        // FilterId is empty. The success code 4096, 4097 or 4098 tells handlerMessage which list
        // the response fills.
        String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s", "GetEducationList", "1", "");
        // 39321 and 39320 are the codes handlerMessage treats as network and data errors.
        new GetDataThread(mContext, uri, handler, 4096, 39321, 39320).start();
    }

    private void getSchoolGradeThread(String paramId) {
        String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s", "GetEducationList", "2", paramId);
        new GetDataThread(mContext, uri, handler, 4097, 39321, 39320).start();
    }

    private void getGradeSubjectThread(String paramId) {
        String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s", "GetEducationList", "3", paramId);
        new GetDataThread(mContext, uri, handler, 4098, 39321, 39320).start();
    }

    /*学校级别Adapter*/
    private void setSchoolLevelAdapter(ArrayList<Map<String, Object>> list) {
        // The three adapter setters share one scheme: the adapter is created and attached on first
        // use and later calls only swap its data, so each view keeps one adapter instance. A null
        // list, as passed when a school has no grades, is handed to the adapter as is.
        if (horizontalListView.getAdapter() == null) {
            if (schoolLevelAdapter == null) {
                schoolLevelAdapter = new Home_h_lv_schoolLevelAdapter(list, mContext);
            } else {
                schoolLevelAdapter.setData(list);
            }
            horizontalListView.setAdapter(schoolLevelAdapter);
        } else {
            schoolLevelAdapter.setData(list);
        }
    }

    /*年级Adapter*/
    private void setSchoolGradeAdapter(ArrayList<Map<String, Object>> list) {
        if (lv_left.getAdapter() == null) {
            if (homeGradeAdapter == null) {
                homeGradeAdapter = new HomeGradeAdapter(list, mContext);
            } else {
                homeGradeAdapter.setData(list);
            }
            lv_left.setAdapter(homeGradeAdapter);
        } else {
            homeGradeAdapter.setData(list);
        }
    }

    /*科目Adapter*/
    private void setGradeSubjectAdapter(ArrayList<Map<String, Object>> list) {
        if (lv_right.getAdapter() == null) {
            if (homeSubjectAdapter == null) {
                homeSubjectAdapter = new HomeSubjectAdapter(list, mContext);
            } else {
                homeSubjectAdapter.setData(list);
            }
            lv_right.setAdapter(homeSubjectAdapter);
        } else {
            homeSubjectAdapter.setData(list);
        }
    }
}
