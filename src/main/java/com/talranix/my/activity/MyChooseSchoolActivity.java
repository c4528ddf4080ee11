/*
 * Lets the user pick a school in three steps, city, then district, then school, each fetched from
 * the SchoolFilter service with FilterType 1, 2 or 3. Each "200" reply is run through
 * PinYin.filledData and posted back as message 32768, which fills the single list adapter.
 * mlistType records which level is on screen, so itemClick knows whether a tap loads the next
 * level or selects a school. Chosen names appear as breadcrumb labels that reload their level when
 * tapped, and the confirm button returns the chosen school id and name as the activity result.
 */
package com.talranix.my.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.adapter.PhoneBookAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.sidebar.PinYin;
import com.talranix.sidebar.SideBar;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.Map;

public class MyChooseSchoolActivity extends MyBaseFragmentActivity implements OnItemClickListener {

    /**
     * Shown only in getData for the first city load; handlerMessage dismisses it after any
     * message, so breadcrumb and item reloads run without it.
     */
    private ProgressDialog pd;

    private View view_status_bar, view_navigation_bar;
    private RelativeLayout rl_left, rl_right;
    private SideBar sb_letter;
    private TextView tv_letter_dialog;
    private ListView lv_letter_sub;
    private int position;
    private PhoneBookAdapter adapter;
    // 地区/学校选中项的编号与名称
    private String mcityItemId, mcityItemName, mquItemId, mquItemName, mschoolItemId, mschoolItemName;
    /**
     * 1, 2 or 3 for the city, district or school list on screen; it is set only when a successful
     * reply for that level arrives, so a failed or non-"200" reply leaves taps acting on the
     * previous level.
     */
    private int mlistType;
    /**
     * Breadcrumb labels for the chosen city, district and school; each becomes visible when its
     * level is picked and is hidden again when a higher level is reloaded.
     */
    private TextView tv_city, tv_city_qu, tv_qu_school;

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
                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                // An empty list still goes to the adapter so the previous level's rows disappear,
                // then a toast says there is nothing to show.
                if (list.size() > 0) {
                    setAdapter(list);
                } else {
                    setAdapter(list);
                    utils.showToast(getApplicationContext(), "暂无数据");
                }
                break;

            case 4096:
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> cityMapXML = (Map<String, Map<String, Object>>) msg.obj;
                // The three level replies follow one pattern and differ only in the list type they
                // set: 1 for cities here, 2 for districts, 3 for schools.
                ArrayList<Map<String, Object>> cityResultList = Resolve.getInstance().getList(cityMapXML, "result");
                if (cityResultList != null && cityResultList.size() > 0) {
                    if (getParse().isNull(cityResultList.get(0).get("code")).equals("200")) {
                        ArrayList<Map<String, Object>> cityItemList = Resolve.getInstance().getList(cityMapXML, "item");
                        // mlistType changes before the new rows are visible, because letter hands
                        // them back through the handler as message 32768 and the display changes
                        // only when that later message is handled.
                        mlistType = 1;
                        letter(cityItemList);
                    }
                }
                break;

            case 4097:
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> quMapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> quResultList = Resolve.getInstance().getList(quMapXML, "result");
                if (quResultList != null && quResultList.size() > 0) {
                    if (getParse().isNull(quResultList.get(0).get("code")).equals("200")) {
                        ArrayList<Map<String, Object>> quItemList = Resolve.getInstance().getList(quMapXML, "item");
                        mlistType = 2;
                        letter(quItemList);
                    }
                }
                break;

            case 4098:
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> schoolMapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> schoolResultList = Resolve.getInstance().getList(schoolMapXML, "result");
                if (schoolResultList != null && schoolResultList.size() > 0) {
                    if (getParse().isNull(schoolResultList.get(0).get("code")).equals("200")) {
                        ArrayList<Map<String, Object>> schoolItemList = Resolve.getInstance().getList(schoolMapXML,
                                "item");
                        mlistType = 3;
                        letter(schoolItemList);
                    }
                }
                break;

            default:
                break;
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_edit_data_choose_school);
        pd = new ProgressDialog(this);
        pd.setMessage("加载中");
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);

        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        sb_letter = (SideBar) findViewById(R.id.sb_letter);
        tv_letter_dialog = (TextView) findViewById(R.id.tv_letter_dialog);
        lv_letter_sub = (ListView) findViewById(R.id.lv_letter_sub);

        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city_qu = (TextView) findViewById(R.id.tv_city_qu);
        tv_qu_school = (TextView) findViewById(R.id.tv_qu_school);

        // All breadcrumbs start invisible, since nothing is chosen until the first city tap.
        tv_city.setVisibility(View.INVISIBLE);
        tv_city_qu.setVisibility(View.INVISIBLE);
        tv_qu_school.setVisibility(View.INVISIBLE);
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
        sb_letter.setTextView(tv_letter_dialog);
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);

        tv_city.setOnClickListener(this);
        tv_city_qu.setOnClickListener(this);
        tv_qu_school.setOnClickListener(this);

        // Jumps the list to the row the adapter reports for the first character of the touched
        // letter; nothing happens before the first list has arrived, while adapter is still null.
        sb_letter.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String touchedLetter) {
                if (adapter != null) {
                    int position = adapter.getPositionForSection(touchedLetter.charAt(0));
                    lv_letter_sub.setSelection(position);
                }
            }
        });
    }

    @Override
    protected void getData() {
        pd.show();
        getLocationCityThread();
    }

    private void letter(ArrayList<Map<String, Object>> list) {
        // Runs the rows through PinYin.filledData using their "Name" key and sends the result to
        // this activity's handler as code 32768, where the first case shows it.
        sendHandler(32768, PinYin.filledData(list, "Name"));
    }

    // 获取城市
    private void getLocationCityThread() {
        // Level 1 asks for cities; the reply comes back under 4096, and the other two codes given
        // to GetDataThread, 39321 and 39320, fall to the handler's default case.
        String uri = String.format(
                "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=SchoolFilter&FilterType=%s&FilterId=%s", "1", "");
        new GetDataThread(mContext, uri, handler, 4096, 39321, 39320).start();
    }

    // 获取区域
    private void getLocationQuYuThread(String cityId) {
        String uri = String.format(
                "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=SchoolFilter&FilterType=%s&FilterId=%s", "2", cityId);
        // Reply code 4097 marks this as the district level; cityId comes from the last city
        // tapped.
        new GetDataThread(mContext, uri, handler, 4097, 39321, 39320).start();
    }

    // 获取区域下的学校
    private void getSchoolThread(String quYuId) {
        // Role follows the global isTeach flag: "1" when it is set, "2" otherwise; for quYuId "12"
        // and a teacher the query ends with FilterType=3&FilterId=12&Role=1.
        String role = "";
        if (MyApplication.isTeach) {
            role = "1";
        } else {
            role = "2";
        }
        String uri = String.format(
                "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=SchoolFilter&FilterType=%s&FilterId=%s", "3", quYuId);
        uri = uri + "&Role=" + role;
        new GetDataThread(mContext, uri, handler, 4098, 39321, 39320).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            case R.id.rl_right:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                // Returns the school picked last. rl_right is made visible only in itemClick after
                // a school is tapped, and it is hidden again when a breadcrumb reloads a level.
                Intent intent = new Intent();
                intent.putExtra("schoolId", mschoolItemId);
                intent.putExtra("schoolName", mschoolItemName);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_city:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                // Going back to cities hides every breadcrumb and the confirm button, because no
                // lower choice matches the list being loaded; the stored ids and names stay until
                // overwritten.
                tv_city.setVisibility(View.INVISIBLE);
                tv_city_qu.setVisibility(View.INVISIBLE);
                tv_qu_school.setVisibility(View.INVISIBLE);
                rl_right.setVisibility(View.GONE);
                getLocationCityThread();
                break;
            case R.id.tv_city_qu:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                // Reloads the districts of the remembered city, hiding only the district and
                // school crumbs, so the city crumb stays.
                tv_city_qu.setVisibility(View.INVISIBLE);
                tv_qu_school.setVisibility(View.INVISIBLE);
                rl_right.setVisibility(View.GONE);
                getLocationQuYuThread(mcityItemId);
                break;
            case R.id.tv_qu_school:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                // Reloads the schools of the remembered district; the earlier school's id stays in
                // mschoolItemId, but the confirm button stays hidden until a school is tapped
                // again.
                tv_qu_school.setVisibility(View.INVISIBLE);
                rl_right.setVisibility(View.GONE);
                getSchoolThread(mquItemId);
                break;

            default:
                break;
        }
    }

    @Override
    public void itemClick(View v, ArrayList<Map<String, Object>> list, int position) {
        // Reads "Id" and "Name" from the tapped row of the list the adapter passes in, then acts
        // on the level currently shown.
        this.position = position;
        String itemId = getParse().isNull(list.get(position).get("Id"));
        String itemName = getParse().isNull(list.get(position).get("Name"));
        switch (mlistType) {
            case 1:
                mcityItemId = itemId;
                mcityItemName = itemName;
                tv_city.setVisibility(View.VISIBLE);
                tv_city.setText(mcityItemName);
                // Picking a city shows its crumb and requests its districts, which switch
                // mlistType to 2 once they arrive.
                getLocationQuYuThread(mcityItemId);
                break;
            case 2:
                mquItemId = itemId;
                mquItemName = itemName;
                tv_city_qu.setVisibility(View.VISIBLE);
                tv_city_qu.setText(mquItemName);
                getSchoolThread(mquItemId);
                break;
            case 3:
                mschoolItemId = itemId;
                mschoolItemName = itemName;
                tv_qu_school.setVisibility(View.VISIBLE);
                tv_qu_school.setText(mschoolItemName);
                // Only the school level ends the drill-down: it loads nothing further and reveals
                // the confirm button that returns this choice.
                rl_right.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void setAdapter(ArrayList<Map<String, Object>> list) {
        // The adapter is created once, with this activity as its row listener so taps reach
        // itemClick, and attached once; each later list only replaces its data.
        if (lv_letter_sub.getAdapter() == null) {
            if (adapter == null) {
                adapter = new PhoneBookAdapter(list, getApplicationContext(), imageLoader, options);
                adapter.setOnItemClickListener(this);
            } else {
                adapter.setData(list);
            }
            lv_letter_sub.setAdapter(adapter);
        } else {
            adapter.setData(list);
        }
    }

}
