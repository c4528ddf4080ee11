/*
 * Shows a teacher's profile and a list of that teacher's courses, and sends a student's enrollment
 * for the course they pick. All of it sits in one ListView: the profile is the header, the courses
 * are the rows, and the remark box and confirm button are the footer. init reads the course list,
 * the profile list and the teacher id from the launching Intent. setViewData then fills the header
 * from the first profile entry and binds the course adapter. Tapping a course records its
 * CourseId; confirming starts a background request, and handlerMessage reads the result from
 * message code 32770.
 */
package com.talranix.home.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.adapter.StudentAssessCourseAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * @Description:发布需求--确认报名
 */
public class StudentNeedEnrollActivity extends MyBaseFragmentActivity implements OnItemClickListener {

	private View view_status_bar;
	private View view_navigation_bar;

	private RelativeLayout rl_left;

	private ListView lv_choose_course;

	private TextView tv_name;
	private TextView tv_age;
	private ImageView iv_sex;
	private ImageView iv_logo;
	private TextView tv_signature;

	private EditText et_remark;
	private TextView tv_confirm_enroll;

	/**
	 * Course rows shown by the adapter; itemClick writes an isSelect flag into the maps of the
	 * list the adapter passes back.
	 */
	private ArrayList<Map<String, Object>> courseItemList;
	private ArrayList<Map<String, Object>> baseItemList;
	private StudentAssessCourseAdapter courseAdapter;
	
	/**
	 * Stays null until a course row is tapped, and onClick refuses to submit while it is null.
	 */
	private String mcourseId;
	private String mteacehrId;
	private String mprice;
	
	/**
	 * Application-wide user data; only its userId entry is read, when the enrollment is sent.
	 */
	private Map<String, String> muserMap;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_left:
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
				finish();
				break;
			case R.id.tv_confirm_enroll:
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
				if (mcourseId == null) {
					utils.showToast(mContext, "请选择课程");
					return;
				} else {
					String userId = getParse().isNull(muserMap.get("userId"));
					String remarks = et_remark.getText().toString();
					// The remark goes into a query string, so it is UTF-8 URL-encoded first so
					// that spaces, & or Chinese text don't split or corrupt the parameters; if
					// encoding throws, the text is sent as typed.
					try {
						remarks = URLEncoder.encode(remarks, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					studentEnrollThread(userId, mteacehrId, mcourseId, remarks);
				}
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
		// Matches the first code given to GetDataThread in studentEnrollThread; messages with the
		// other two codes fall to default and are ignored.
		case 32770:
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			// A missing or empty result list leaves the screen open with no toast; only code "200"
			// counts as success and closes the screen.
			if (resultList !=null && resultList.size()>0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					utils.showToast(mContext, "报名成功");
					finish();
				} else {
					utils.showToast(mContext,  resultList.get(0).get("msg").toString());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_student_need_enroll);

		muserMap = ((MyApplication) this.getApplication()).getUserMap();
		// Both lists arrive as Serializable extras from the launching screen, and only the first
		// entry of baseItemList is read later.
		courseItemList = (ArrayList<Map<String, Object>>) getParse().parseList(getIntent().getSerializableExtra("courseItemList"));
		baseItemList =  (ArrayList<Map<String, Object>>) getParse().parseList(getIntent().getSerializableExtra("baseItemList"));
		mteacehrId = getIntent().getStringExtra("mteacehrId");
		mprice = getIntent().getStringExtra("mprice");
	}

	@Override
	protected void initView() {
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);

		rl_left = (RelativeLayout) findViewById(R.id.rl_left);

		lv_choose_course = (ListView) findViewById(R.id.lv_choose_course);
		
		// Inflated with no parent so they can be added as list header and footer and scroll with
		// the course rows.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_teacher_info, null);
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_age = (TextView) headerView.findViewById(R.id.tv_age);
		iv_sex = (ImageView) headerView.findViewById(R.id.iv_sex);
		iv_logo = (ImageView) headerView.findViewById(R.id.iv_logo);
		tv_signature = (TextView) headerView.findViewById(R.id.tv_signature);
		
		View footerView =LayoutInflater.from(mContext).inflate(R.layout.layout_student_need_enroll_remark, null);
		et_remark = (EditText) footerView.findViewById(R.id.et_remark);
		tv_confirm_enroll = (TextView) footerView.findViewById(R.id.tv_confirm_enroll);
		
		// Header and footer are added here, before setViewData calls setAdapter, which older
		// Android versions require for addHeaderView and addFooterView.
		lv_choose_course.addHeaderView(headerView);
		lv_choose_course.addFooterView(footerView);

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
		
		if (baseItemList !=null && baseItemList.size()>0) {
			tv_name.setText(getParse().isNull(baseItemList.get(0).get("Name")));
			String sex  = getParse().isNull(baseItemList.get(0).get("Sex"));
			// "1" shows the male icon and "2" the female icon; any other value, including an empty
			// one, falls back to the male icon.
			if (sex.equals("1")) {
				iv_sex.setImageResource(R.drawable.man_img);
			} else if (sex.equals("2")) {
				iv_sex.setImageResource(R.drawable.woman_img);
			} else {
				iv_sex.setImageResource(R.drawable.man_img);
			}
			
			tv_age.setText(getParse().isNull(baseItemList.get(0).get("Age")));
			tv_signature.setText(getParse().isNull(baseItemList.get(0).get("Signature")));
			
			String logo =  getParse().isNull(baseItemList.get(0).get("Logo"));
			DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.waitnet)
					.showImageForEmptyUri(R.drawable.sorry).showImageOnFail(R.drawable.default_logo_img).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			
			// A relative logo path is prefixed with the fixed site root, so "uploads/t1.png"
			// becomes that root plus "uploads/t1.png"; full http or https URLs are kept as they
			// are.
			if(!TextUtils.isEmpty(logo) && !logo.startsWith("http://") && !logo.startsWith("https://")){
				logo = "http://www.school.example/"+logo;
			}
			
			// An empty logo skips the image loader and shows the default logo directly.
			if(!TextUtils.isEmpty(logo)){
				imageLoader.displayImage(logo, iv_logo, myOptions);
			}else {
				iv_logo.setImageResource(R.drawable.default_logo_img);
			}
		}
		
		// Runs even when there is no profile entry, so the courses still appear under an empty
		// header.
		setCourseAdapter(courseItemList);

	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		tv_confirm_enroll.setOnClickListener(this);
	}

	@Override
	protected void getData() {

	}
	
	private void setCourseAdapter(ArrayList<Map<String, Object>> list){
		// The first call creates the adapter and registers this activity as its row listener;
		// later calls only swap in new data.
		if(lv_choose_course.getAdapter() == null){
			if(courseAdapter == null){
				courseAdapter = new StudentAssessCourseAdapter(list, mContext);
				courseAdapter.setOnItemClickListener(this);
			}else{
				courseAdapter.setData(list);
			}
			lv_choose_course.setAdapter(courseAdapter);
		}else{
			courseAdapter.setData(list);
		}
	}
	
	/**
	 * 学生报名提交信息
	 */
	private void studentEnrollThread(String userId, String teacherId, String courseId, String remarks){
		// Only remarks is encoded here; userId, teacherId and courseId are inserted unchanged.
		String uri = String.format("AMAPI/GXJiaoYu_StudentService.aspx?BusinessType="
				+ "StudentSignup&UserId=%s&TeacherId=%s&CourseId=%s&Remarks=%s",
				userId, teacherId, courseId, remarks);
		new GetDataThread(mContext, uri, handler, 32770, 39321, 39320).start();
	}

	@Override
	public void itemClick(View v, ArrayList<Map<String, Object>> list, int position) {
		switch (v.getId()) {
		case R.id.rl_choose_course:
			mcourseId = getParse().isNull(list.get(position).get("CourseId"));
			
			// Every row's flag is cleared before the tapped row is set, so exactly one row is
			// marked; after tapping row 0 and then row 2, only row 2 has isSelect true.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isSelect", false);
			}
			list.get(position).put("isSelect", true);
			courseAdapter.setData(list);
			break;

		default:
			break;
		}
	}
}
