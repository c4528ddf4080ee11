/*
 * Shows one question passed in the "questionInfo" Intent extra, together with its answers, and
 * lets the user comment, reply to a comment, adopt an answer, collect the question and open a
 * poster's profile. Each server action builds a query path and starts a GetDataThread with its own
 * code, and the reply comes back through handlerMessage, which switches on msg.what. setViewData
 * fills the header from the passed map. If the user is logged in it asks whether the question is
 * collected, and it always asks whether the question is the user's own. The IsMine reply (case 2)
 * then starts the answer load (case 32768), so isMine is set before the list is built. Fields such
 * as mCommentType, mTOneId, mDetilsRole and mTempAdoptId carry the state of a click over to the
 * send or handler case that uses it.
 */
package com.talranix.question.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.talranix.activity.LoginActivity;
import com.talranix.adapter.QuestionAnswerAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.home.activity.Home_student_infoActivity;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.KeyBoardUtils;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 问题描述
 */
@SuppressLint("HandlerLeak")
public class QuestionDescActivity extends MyBaseFragmentActivity implements OnItemClickListener {

	private ListView lv_answer;
	private RelativeLayout rl_star, rl_left, rl_touxiang_fangda;
	private ImageView iv_star, iv_accept, iv_head, iv_question, iv_answer, iv_touxiang_fangda;
	private EditText et_comment;
	private TextView tv_send, tv_name, tv_data, tv_question_txt, tv_list_count;
	private LinearLayout ll_inform;

	private Map<String, Object> mquestionMap;
	private View view_status_bar, view_navigation_bar;
	private ProgressDialog pd;
	private QuestionAnswerAdapter questionAnswerAdapter;
	/**
	 * mQuestionPeopleId and mQuestionId come from the map's "id" and "QuestionRowId" in
	 * setViewData and go into every request. mDetilsId and mDetilsRole hold the user whose profile
	 * was last requested; case 8738 reads them to choose the screen.
	 */
	private String mQuestionPeopleId = "", mQuestionId, mDetilsId, mDetilsRole;
	/**
	 * isCollection decides whether a star click sends a request. isMine is set by case 2 and
	 * stamped on each answer as "isYou".
	 */
	private boolean isCollection, isMine;
	private Map<String, String> userMap;
	private View view_top;
	// 评论时类型（1评论问题，2评论评论）
	private int mCommentType = 1;
	/**
	 * Set when the user taps reply on a comment row, and read by addQuestionCommentThread only
	 * while mCommentType is 2.
	 */
	private String mTOneRole,mTOneId,mCommentId;
	/**
	 * The adopted answer's user id and comment id, kept until case 4369 confirms the adoption and
	 * writes them into mquestionMap.
	 */
	private String mTempAdoptId = "", mTempCId = "";
	private ArrayList<Map<String, Object>> mfirstCommentList;
	/**
	 * CollectionId from the IsCollectionQuestion reply; 0 means not collected.
	 */
	private int collectionId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			// finish() only schedules the close, so the keyboard is still hidden from the
			// currently focused view.
			KeyBoardUtils.hideSystemKeyBoard(mContext, getCurrentFocus());
			break;
		case R.id.rl_touxiang_fangda:
			rl_touxiang_fangda.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.my_alpha_1_0_200));
			rl_touxiang_fangda.setVisibility(RelativeLayout.GONE);
			break;
		case R.id.rl_star: // 收藏；收藏问题
			// Collecting needs a login and sends a logged-out user to LoginActivity, whereas
			// tv_send below only shows the toast.
			if(!isLogin()){
				utils.showToast(mContext, "请先登录");
				Intent collectionIntent = new Intent(mContext,LoginActivity.class);
				startActivity(collectionIntent);
				return;
			}
			// A question already known as collected only gets a toast; otherwise case 32770 sets
			// isCollection when the server answers with code 200.
			if (isCollection) {
				utils.showToast(mContext, "问题已收藏");
			} else {
				addCollectQuestionThread(mQuestionPeopleId, mQuestionId);
			}
			break;
		case R.id.tv_send:
			if(!isLogin()){
				utils.showToast(mContext, "请先登录");
				return;
			}
			
			String comment = et_comment.getText().toString();
			// The check is done on trimmed text, so input such as "   " is rejected as empty.
			if(comment.trim().isEmpty()){
			
				utils.showToast(mContext, "发送内容不能为空");
				return;
			}
			// addQuestionCommentThread reads et_comment itself and targets whatever the last
			// iv_answer or tv_answer click chose through mCommentType.
			addQuestionCommentThread();
			KeyBoardUtils.hideSystemKeyBoard(mContext, et_comment);
			break;
		case R.id.iv_question:// 放大问题图片展示
			rl_touxiang_fangda.setVisibility(RelativeLayout.VISIBLE);
			rl_touxiang_fangda.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.my_alpha_0_1_200));
			// An empty logo shows the error drawable; otherwise the relative path is appended to
			// the R.string.ip base.
			String img = getParse().isNull(mquestionMap.get("QuestionLogo"));
			if (img.equals("")) {
				iv_touxiang_fangda.setImageResource(R.drawable.errorimg);
			} else {
				imageLoader.displayImage(getString(R.string.ip) + img,iv_touxiang_fangda);
			}
			break;
		case R.id.iv_head:
			// Role "2" is fixed for the question poster, so case 8738 always opens the student
			// info screen from this avatar.
			mDetilsId = mQuestionPeopleId;
			mDetilsRole = "2";
			LatLonPoint mLatLonPoint = MyApplication.mLatLonPoint;
			String latitude = "";
			String longitude = "";
			// Without a location fix both coordinates are sent as empty strings; note that JingDu
			// receives longitude and WeiDu latitude.
			if(mLatLonPoint != null){
				latitude = String.valueOf(mLatLonPoint.getLatitude());
				longitude = String.valueOf(mLatLonPoint.getLongitude());
			}
			String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryDetailsBaseInfo&Role=%s&UserId=%s&JingDu=%s&WeiDu=%s", mDetilsRole, mDetilsId, longitude, latitude);
			new GetDataThread(mContext, path, handler, 8738, 39321, 39320).start();
			break;
		case R.id.iv_answer: {
			if(!isLogin()){
				utils.showToast(mContext, "请先登录");
				Intent collectionIntent = new Intent(mContext,LoginActivity.class);
				startActivity(collectionIntent);
				return;
			}
			
			// Type 1 comments on the question itself; the hint is reset because a reply to a
			// comment replaces it with that user's name.
			mCommentType = 1;
			et_comment.setText("");
			et_comment.setHint("输入文字");
			KeyBoardUtils.showInputMethod(mContext, et_comment);
			break;
		}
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
		Map<String, Map<String, Object>> mapXML;
		ArrayList<Map<String, Object>> resultList;
		ArrayList<Map<String, Object>> itemList;
		switch (msg.what) {
		case 1: //是否收藏
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> list = null;
			// The flag is read from the first subList entry of the first item: CollectionId 0
			// shows the empty star, and any other value shows the filled star.
			list = Resolve.getInstance().getList(mapXML, "list","item");
			
			ArrayList<Map<String, Object>> subList = Parse.getInstance().parseList(list.get(0).get("subList"));
			
			collectionId = getParse().parseInt(subList.get(0).get("CollectionId"));
			
			if (collectionId == 0) {
				isCollection = false;
				iv_star.setImageResource(R.drawable.star_null_img);
			} else {
				isCollection = true;
				iv_star.setImageResource(R.drawable.star_img);
			}
			System.out.println();
			break;
		case 32770: // 收藏问题
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = null;
			// Code "200" means collected now; any other code is reported as already collected.
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (getParse().isNull(
							resultList.get(0).get("code")).equals("200")) {
						iv_star.setImageResource(R.drawable.star_img);
						utils.showToast(mContext, "收藏成功");
						isCollection = true;
					} else {
						utils.showToast(mContext, "问题已收藏");
					}
				}
			}
			break;
		case 4096: // 回答提问
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = null;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
						utils.showToast(mContext, "评论成功");
						// A successful comment reloads the whole answer list from the server
						// instead of inserting the new comment locally.
						getQuestionAnswerThread(mQuestionPeopleId, mQuestionId);
					} else {
						utils.showToast(mContext, "评论失败");
					}
				}
			}
			// The input is cleared whatever the outcome, including when resultList is missing.
			et_comment.setText("");
			break;
		case 32768: // 获取回复
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = null;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
						itemList = null;
						// itemList holds the flat "item" entries used for the count and the flags,
						// while the "item"/"childItem" list is what the adapter displays.
						itemList = Resolve.getInstance().getList(mapXML, "item");
						ArrayList<Map<String, Object>> childItemList = Resolve.getInstance().getList(mapXML, "item", "childItem");
						if (itemList.size() > 0) {
							boolean adopted = false;
							// First pass: any answer with Accepted "1" marks the question as
							// adopted. The second pass stamps that flag on every item. Example:
							// Accepted values "0","1","0" give adopted=true on all three entries
							// and isAdopt=true only on the second.
							for (int j = 0; j < itemList.size(); j++) {// 判断是否采纳过了
								String Accepted = getParse().isNull(itemList.get(j).get("Accepted"));
								if (Accepted.equals("1")) {
									adopted = true;
									break;
								}
							}
							for (int i = 0; i < itemList.size(); i++) {
								itemList.get(i).put("adopted", adopted);
								String Accepted = getParse().isNull(itemList.get(i).get("Accepted"));
								if (Accepted.equals("1")) { // 已采纳
									itemList.get(i).put("isAdopt", true);
								} else {
									itemList.get(i).put("isAdopt", false);
								}
								// isYou is only ever set to true and is left absent when the
								// question is not the user's.
								if (isMine) {
									itemList.get(i).put("isYou", true);
								}
							}
						}
						tv_list_count.setText(itemList.size() + "");
						setQuestionAnswerAdapter(childItemList);
					}
				}
			}
			break;
		case 4369: // 采纳
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = null;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
						utils.showToast(mContext, "采纳成功");
						// On success the accept badge is shown and the remembered ids from the
						// ll_adopt click are written back into mquestionMap before the answers
						// reload.
						iv_accept.setVisibility(ImageView.VISIBLE);
						mquestionMap.put("AdoptId", mTempAdoptId);
						mquestionMap.put("CommentId", mTempCId);
						getQuestionAnswerThread(mQuestionPeopleId, mQuestionId);
					} else {
						utils.showToast(mContext, "采纳失败");
					}
				}
			}
			break;
		case 2: // 判断问题是否本人
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = null;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
						itemList = null;
						itemList = Resolve.getInstance().getList(mapXML, "item");
						if (itemList != null) {
							if (itemList.size() > 0) {
								String IsMine = getParse().isNull(itemList.get(0).get("IsMine"));
								// "1" and "2" set isMine; any other value leaves the previous
								// value.
								if (IsMine.equals("1")) {
									isMine = true;
								} else if (IsMine.equals("2")) {
									isMine = false;
								}
							}
						}
					}
				}
			}
			// This runs outside the success checks, so the answers load after the ownership query
			// even when that query fails.
			getQuestionAnswerThread(mQuestionPeopleId, mQuestionId);
			break;
		case 8738: // 获取用户详情
			//解析高德获取详情数据
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = null;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			// If the item list is empty the map carries only the id added below, but the profile
			// screen still opens when the code is 200.
			Map<String, Object> backUserMap = new HashMap<String, Object>();
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
						itemList = null;
						itemList = Resolve.getInstance().getList(mapXML, "item");
						if (itemList != null) {
							if (itemList.size() > 0) {
								String far = getParse().isNull(itemList.get(0).get("far"));
								String lowPrice = getParse().isNull(itemList.get(0).get("LowPrice"));
								String logo = getParse().isNull(itemList.get(0).get("Logo"));
						
								backUserMap.put("Far", far); //距离
								backUserMap.put("Price", lowPrice); //价格
								backUserMap.put("Logo", logo);
							}
						}
						Intent detail;
						// Role "1" opens the teacher screen with the "teacherInfo" extra; any
						// other role opens the student screen with "studentInfo".
						if (mDetilsRole.equals("1")) {
							backUserMap.put("TeacherId", mDetilsId);
							detail = new Intent(mContext, Home_teacher_infoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("teacherInfo", (Serializable) backUserMap);
							detail.putExtras(bundle);
						}else{
							backUserMap.put("StudentId", mDetilsId);
							detail = new Intent(mContext, Home_student_infoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("studentInfo", (Serializable) backUserMap);
							detail.putExtras(bundle);
						}
						startActivity(detail);
					}
				}
			}
			break;
		default:
			break;
		}
		// Placed after the switch so the dialog shown in setViewData closes on the first reply of
		// any kind.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_question_details);
		mquestionMap = getParse().parseMap(getIntent().getSerializableExtra("questionInfo"));
		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void initView() {
		// userMap may be null; the collect and comment senders check for that before building a
		// request.
		userMap = ((MyApplication) getApplication()).getUserMap();
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_star = (RelativeLayout) findViewById(R.id.rl_star);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_send = (TextView) findViewById(R.id.tv_send);
		lv_answer = (ListView) findViewById(R.id.lv_answer);
		rl_touxiang_fangda = (RelativeLayout) findViewById(R.id.rl_touxiang_fangda);
		iv_touxiang_fangda = (ImageView) findViewById(R.id.iv_touxiang_fangda);
		
		// The question item and the count row are both list headers. They are added in that order,
		// before setQuestionAnswerAdapter attaches an adapter, so the question sits above the
		// count.
		View headView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_header_question_comment, null);
		tv_list_count = (TextView) headView.findViewById(R.id.tv_list_count);
		View questionView = LayoutInflater.from(mContext).inflate(R.layout.item_question, null);
		
		view_top = questionView.findViewById(R.id.view_top);
		iv_head = (ImageView) questionView.findViewById(R.id.iv_head);
		tv_name = (TextView) questionView.findViewById(R.id.tv_name);
		tv_data = (TextView) questionView.findViewById(R.id.tv_data);
		tv_question_txt = (TextView) questionView.findViewById(R.id.tv_question_txt);
		iv_answer = (ImageView) questionView.findViewById(R.id.iv_answer);
		iv_question = (ImageView) questionView.findViewById(R.id.iv_question);
		ll_inform = (LinearLayout) questionView.findViewById(R.id.ll_inform);
		iv_accept = (ImageView) questionView.findViewById(R.id.iv_accept);
		lv_answer.addHeaderView(questionView);
		lv_answer.addHeaderView(headView);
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
		// The shared item_question layout is switched to its detail look: ll_inform is shown and
		// view_top is hidden.
		ll_inform.setVisibility(View.VISIBLE);
		view_top.setVisibility(View.GONE);
		String name = getParse().isNull(mquestionMap.get("Name"));
		String questionDesc = getParse().isNull(mquestionMap.get("QuestionDesc"));
		String createTime = getParse().isNull(mquestionMap.get("CreateTime"));
		String adoptId = getParse().isNull(mquestionMap.get("AdoptId"));
		String questionLogo = getParse().isNull(mquestionMap.get("QuestionLogo"));
		String logo = getParse().isNull(mquestionMap.get("Logo"));
		String id = getParse().isNull(mquestionMap.get("id"));
		String questionId = getParse().isNull(mquestionMap.get("QuestionRowId"));
		
		mQuestionPeopleId = id;
		mQuestionId = questionId;
		tv_name.setText(name);
		MyUtils.setCountOverTime(createTime, tv_data);
		tv_question_txt.setText(questionDesc);
		
		// These options apply only to the avatar; the question image below uses the base options.
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.waitnet).showImageForEmptyUri(R.drawable.sorry).showImageOnFail(R.drawable.default_logo_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		if(!TextUtils.isEmpty(logo)){
			if(!logo.startsWith("http://") && !logo.startsWith("https://"))
				logo = "http://www.school-host.example/" + logo;
			imageLoader.displayImage(logo, iv_head, myOptions);
		}
		
		if (!TextUtils.isEmpty(questionLogo)) {
			imageLoader.displayImage(mContext.getResources().getString(R.string.ip)+ questionLogo, iv_question, options);
			iv_question.setVisibility(View.VISIBLE);
		} else {
			iv_question.setVisibility(View.GONE);
		}

		// AdoptId "" or "0" means no adopted answer. INVISIBLE keeps the badge's space in the
		// layout.
		if (adoptId.equals("") || adoptId.equals("0")) {
			iv_accept.setVisibility(View.INVISIBLE);
		} else {
			iv_accept.setVisibility(View.VISIBLE);
		}

		// 获取回答问题
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		setKeyBoadGone();
		
		String szId = "";
		// szId stays "" when logged out, so the IsMine request is still sent with an empty UserId,
		// and its reply starts the answer load.
		if(isLogin()){
			szId = getParse().isNull(userMap.get("userId"));
			//判断是否收藏问题
			getIsCollectedThread(mQuestionPeopleId,mQuestionId);
		}
		//判断问题是否本人
		selectIsMineQuestionThread(szId, mQuestionPeopleId);
		
		KeyBoardUtils.hideSystemKeyBoard(mContext, et_comment);
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		rl_star.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		iv_answer.setOnClickListener(this);
		rl_touxiang_fangda.setOnClickListener(this);
		iv_question.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}

	// 显示问题回复
	private void setQuestionAnswerAdapter(ArrayList<Map<String, Object>> childItem) {
		// The adapter is created and attached once. Later calls only replace its data, and an
		// adapter created earlier is reused if the list has none yet.
		if(lv_answer.getAdapter() == null){
			if(questionAnswerAdapter == null){
				questionAnswerAdapter = new QuestionAnswerAdapter(childItem, mContext, imageLoader, options);
				questionAnswerAdapter.setOnItemClickListener(this);
			}else{
				questionAnswerAdapter.setData(childItem);
			}
			lv_answer.setAdapter(questionAnswerAdapter);
		}else{
			questionAnswerAdapter.setData(childItem);
		}
	}

	// 问题详情，查询问题所属者是否本人(Map<String, Object>)
	private void selectIsMineQuestionThread(String szId, String twoId) {
		// Code 2 routes the reply to the IsMine case in handlerMessage.
		String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=IsMine&UserId=%s&OtherId=%s", szId, twoId);
		new GetDataThread(mContext, path, handler, 2, 39321, 39320).start();
	}


	// 回答问题详情/Map<String, Object>
	private void getQuestionAnswerThread(String questionPeopleId, String questionId) {
		// UserId here is the question poster's id, not the logged-in user's id; the reply arrives
		// as case 32768.
		String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=QueryQuestionComments&UserId=%s&QuestionId=%s", questionPeopleId, questionId);
		new GetDataThread(mContext, path, handler, 32768, 39321, 39320).start();
	}

	/**
	 * 1.判断问题是否收藏过
	 * **/
	private void getIsCollectedThread(String questionPeopleId, String questionId) {
		// Without a userMap no request is sent, and the star keeps its layout state.
		if (userMap != null) {
			String szId = getParse().isNull(userMap.get("userId"));
			String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=IsCollectionQuestion&UserId=%s&OtherId=%s&QuestionId=%s", szId, questionPeopleId, questionId);
			new GetDataThread(mContext, path, handler, 1, 39321, 39320).start();
		}
	}

	/**
	 * 1.收藏问题
	 * **/
	private void addCollectQuestionThread(String questionPeopleId, String questionId) {
		if (userMap != null) {
			String szId = getParse().isNull(userMap.get("userId"));
			String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddCollectionQuestion&UserId=%s&OtherId=%s&QuestionId=%s",
					szId, questionPeopleId, questionId);
			new GetDataThread(mContext, path, handler, 32770,
					39321, 39320).start();
		}
	}

	// 发送问题回复
	private void addQuestionCommentThread() {
		if (userMap != null) {
			String szId = getParse().isNull(userMap.get("userId"));
			// "1" for a teacher and "2" otherwise, the same role numbering that case 8738 uses to
			// choose the profile screen.
			String oneRole = MyApplication.isTeach ? "1" : "2";
			
			String twoId = "";
			String twoRole = "";
			String commentsId = "";
			// Example: replying to the question sends Two = poster id, TwoRole "2" and CommentsId
			// "0". Replying to comment 15 by user 7 with role 1 sends Two=7, TwoRole=1 and
			// CommentsId=15.
			if(mCommentType == 1){ //评论为问题
				twoId = mQuestionPeopleId;
				twoRole = "2";
				commentsId = "0";
			}else if(mCommentType == 2){//评论为评论
				twoId = mTOneId;
				twoRole = mTOneRole;
				commentsId = mCommentId;
			}
			String comment = et_comment.getText().toString();
			comment = comment.trim();
			try {
				// Encoded so that spaces, '&' and non-ASCII text survive inside the query string;
				// if the exception occurs, the raw trimmed text is used.
				comment = URLEncoder.encode(comment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// StudentId and QuestionId identify the question by its poster and id; One/OneRole is
			// the sender. The reply is handled as case 4096.
			String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=SubmitQuestionComments&StudentId=%s&QuestionId=%s&CommentsId=%s&One=%s&OneRole=%s&Two=%s&TwoRole=%s&Comments=%s", mQuestionPeopleId,mQuestionId,commentsId, szId, oneRole, twoId, twoRole, comment);
			new GetDataThread(mContext, path, handler, 4096,39321, 39320).start();
		}
	}

	// 采纳人，问题Id,被采纳人Id,被采纳人角色, 问题回复Id
	private void setAdoptThread(String adoptId, String adoptRole, String commentId) {
		// The adopter is the logged-in user, and the result is handled as case 4369.
		String adopterId = getParse().isNull(userMap.get("userId"));
		String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=SetAdopt&UserId=%s&QuestionId=%s&AdoptId=%s&AdoptRole=%s&CommentId=%s", adopterId, mQuestionId, adoptId, adoptRole, commentId);
		new GetDataThread(mContext, path, handler, 4369, 39321, 39320).start();
	}

	@Override
	public void itemClick(View v, ArrayList<Map<String, Object>> list, int position) {
		switch (v.getId()) {
			case R.id.iv_logo: // 点击进入详情
				// Unlike the header avatar, a row's profile uses the commenter's own UserRole, so
				// teachers open the teacher screen.
				String detailRole = getParse().isNull(list.get(position).get("UserRole"));
				String detailId = getParse().isNull(list.get(position).get("UserId"));
				mDetilsId = detailId;
				mDetilsRole = detailRole;
				LatLonPoint mLatLonPoint = MyApplication.mLatLonPoint;
				String latitude = "";
				String longitude = "";
				if(mLatLonPoint != null){
					latitude = String.valueOf(mLatLonPoint.getLatitude());
					longitude = String.valueOf(mLatLonPoint.getLongitude());
				}
				String path = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryDetailsBaseInfo&Role=%s&UserId=%s&JingDu=%s&WeiDu=%s", detailRole, detailId, longitude, latitude);
				new GetDataThread(mContext, path, handler, 8738, 39321, 39320).start();
				break;
			case R.id.tv_answer: // 回复，父类回复
				if(!isLogin()){
					utils.showToast(mContext, "请先登录");
					Intent collectionIntent = new Intent(mContext,LoginActivity.class);
					startActivity(collectionIntent);
					return;
				}
				// Switches sending to type 2 and keeps the row's id, UserId and UserRole for the
				// next send; the hint shows who is being answered.
				KeyBoardUtils.showInputMethod(mContext, et_comment);
				String userName = getParse().isNull(list.get(position).get("UserName"));
				mCommentType = 2;
				et_comment.setText("");
				et_comment.setHint(userName);
				String commentId = getParse().isNull(list.get(position).get("id"));
				String oneId = getParse().isNull(list.get(position).get("UserId"));
				String oneRole = getParse().isNull(list.get(position).get("UserRole"));
				mTOneId = oneId;
				mTOneRole = oneRole;
				mCommentId = commentId;
				break;
			case R.id.ll_adopt: // 采纳
				String adoptId = getParse().isNull(list.get(position).get("UserId"));
				// The ids are kept before the self check. An answer written by the question's
				// poster is rejected without a request.
				mTempAdoptId = adoptId;
				String adoptRole = getParse().isNull(list.get(position).get("UserRole"));
				String tempCId = getParse().isNull(list.get(position).get("id"));
				mTempCId = tempCId;
				if (adoptId.equals(mQuestionPeopleId)) {
					utils.showToast(mContext, "不能采纳本人的评论");
					return;
				}
				setAdoptThread(adoptId, adoptRole, tempCId);
				break;
			default:
				break;
		}
	}

	private void setKeyBoadGone() {
		// Hides the soft keyboard through et_comment's window token; setViewData calls this while
		// the first data loads.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0); // 隐藏键盘
	}
}
