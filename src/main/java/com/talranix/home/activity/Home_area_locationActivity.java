package com.talranix.home.activity;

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

/**
 * Lets the user pick a city, either from a letter-indexed list fetched from the server or the
 * currently located city, and returns its "cityId" and "cityName" to the caller through setResult.
 * setViewData calls getData, which shows a progress dialog and starts a SchoolFilter request.
 * handlerMessage receives the reply as what 0x1000, keeps the items in mcityItemList, and passes
 * them to letter, which processes them with PinYin.filledData and reposts them as what 0x8000.
 * That second message fills the PhoneBookAdapter. The SideBar jumps to a letter's section, an item
 * click returns that row, and tapping the located city looks up its id by name.
 */
public class Home_area_locationActivity extends MyBaseFragmentActivity implements OnItemClickListener {

    private PhoneBookAdapter adapter;
    private View view_status_bar, view_navigation_bar;
    private RelativeLayout rl_return;
    private ListView lv_letter_sub;
    private SideBar sb_letter;
    private TextView tv_letter_dialog;

    private String mcityItemName;
    /**
     * mcityItemId and mcityItemName are set only in itemClick, just before they are returned.
     */
    private String mcityItemId;

    private ProgressDialog pd;
    /**
     * Raw city items from the server, kept so that getGPSLocationCityId can map the located city's
     * name to an id. The field stays null until a reply with code "200" arrives.
     */
    private ArrayList<Map<String, Object>> mcityItemList;


    private RelativeLayout rl_location_city;
    private TextView tv_location_city;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_return:
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;

            case R.id.rl_location_city:

                // The city name is the label that initView filled from
                // MyApplication.mLocationCity.
                String cityName = getParse().isNull(tv_location_city.getText());
                // If the list has not arrived or no name matches, cityId is "" and is still
                // returned to the caller.
                String cityId = getGPSLocationCityId(cityName);


                Intent intent = new Intent();
                intent.putExtra("cityId", cityId);
                intent.putExtra("cityName", cityName);

                setResult(RESULT_OK, intent);

                finish();
                break;
            default:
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

            case 0x1000:// 获取所有的城市

                Map<String, Map<String, Object>> cityMapXML = (Map<String, Map<String, Object>>) msg
                        .obj;
                ArrayList<Map<String, Object>> cityResultList = Resolve.getInstance().getList(cityMapXML, "result");

                if (cityResultList != null && cityResultList.size() > 0) {// 有数据

                    // If the code is not "200" or the list is empty, the list is not filled, but
                    // the dialog is still dismissed below.
                    if (getParse().isNull(cityResultList.get(0).get("code")).equals("200")) {

                        mcityItemList = Resolve.getInstance().getList(cityMapXML, "item");

                        // letter processes the list here, then reposts it so setAdapter runs from
                        // the 0x8000 case.
                        letter(mcityItemList);
                    }
                }
                break;
            case 0x8000:
                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;

                // An empty processed list leaves the ListView as it was and only shows a toast.
                if (list.size() > 0) {
                    setAdapter(list);
                } else {
                    utils.showToast(getApplicationContext(), "暂无数据");
                }
                break;

            default:
                break;
        }

        // This runs after every message, so the dialog closes after the 0x1000 step and again is
        // checked after the 0x8000 step.
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_area_location);
        // The dialog is created in init because getData, called from setViewData, shows it.
        pd = new ProgressDialog(this);
        pd.setMessage("加载中");
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        lv_letter_sub = (ListView) findViewById(R.id.lv_letter_sub);

        rl_location_city = (RelativeLayout) findViewById(R.id.rl_location_city);
        tv_location_city = (TextView) findViewById(R.id.tv_location_city);

        sb_letter = (SideBar) findViewById(R.id.sb_letter);
        tv_letter_dialog = (TextView) findViewById(R.id.tv_letter_dialog);

        //初始化定位的城市
        tv_location_city.setText(getParse().isNull(MyApplication.mLocationCity));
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

        getData();
    }

    @Override
    protected void initEvent() {
        rl_return.setOnClickListener(this);
        rl_location_city.setOnClickListener(this);

        sb_letter.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Touches are ignored until the adapter exists. getPositionForSection maps
                        // the letter's first character to the row the list should jump to.
                        if (adapter != null) {
                            int position = adapter.getPositionForSection(s
                                    .charAt(0));
                            lv_letter_sub.setSelection(position);
                        }
                    }
                });
    }

    @Override
    protected void getData() {
        pd.show();

        //获取城市列表
        getLocationCityThread();
    }

    /**
     * 拼音处理
     *
     * @param mData 城市列表
     */
    private void letter(ArrayList<Map<String, Object>> mData) {

        // 数据处理
        mData = PinYin.filledData(mData, "Name");

        sendHandler(0x8000, mData);
    }

    /**
     * 获取城市列表
     */
    private void getLocationCityThread() {
        // The reply returns to handlerMessage as what 0x1000, where the "result" code and the
        // "item" list are read.
        String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=SchoolFilter&FilterType=%s&FilterId=%s", "1", "");

        new GetDataThread(mContext, uri, handler, 0x1000, 39321, 39320).start();

    }

    /**
     * ListView的点击事件
     *
     * @param v        点击的View
     * @param list     数据源
     * @param position 点击的位置
     */
    @Override
    public void itemClick(View v, ArrayList<Map<String, Object>> list,
                          int position) {

        this.position = position;

        // list is the processed data the adapter was given, so position indexes that list rather
        // than the raw server list.
        String itemId = getParse().isNull(list.get(position).get("Id"));
        String itemName = getParse().isNull(list.get(position).get("Name"));


        {
            mcityItemId = itemId;
            mcityItemName = itemName;


            Intent intent = new Intent();
            intent.putExtra("cityId", mcityItemId);
            intent.putExtra("cityName", mcityItemName);

            setResult(RESULT_OK, intent);

            finish();
        }

    }

    private int position;
    ArrayList<Map<String, Object>> itemList;

    /**
     * 城市列表适配器
     */
    private void setAdapter(ArrayList<Map<String, Object>> list) {
        // The first call creates the adapter, registers this activity for item clicks and attaches
        // it; later calls only swap the data. The inner else covers an adapter that exists but is
        // not yet attached.
        if (lv_letter_sub.getAdapter() == null) {
            if (adapter == null) {
                adapter = new PhoneBookAdapter(list, getApplicationContext(),
                        imageLoader, options);
                adapter.setOnItemClickListener(this);
            } else {
                adapter.setData(list);
            }
            lv_letter_sub.setAdapter(adapter);
        } else {
            adapter.setData(list);
        }
    }

    /**
     * 获取当前定位城市Id
     *
     * @return 城市Id
     */
    private String getGPSLocationCityId(String cityName) {


        String cityId = "";
        if (mcityItemList != null) {

            // The loop does not stop at the first match, so with duplicate names the last match's
            // id wins. For example, two rows both named "Suzhou" with Id 5 and Id 9 return "9".
            for (int i = 0; i < mcityItemList.size(); i++) {

                String name = getParse().isNull(mcityItemList.get(i).get("Name"));


                if (name.equals(cityName)) {
                    cityId = getParse().isNull(mcityItemList.get(i).get("Id"));
                }
            }


            return cityId;
        }

        return cityId;
    }
}
