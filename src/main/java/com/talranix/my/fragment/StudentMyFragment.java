/*
 * Student profile screen that shows the user's name, sex icon, credit level, signature, avatar and
 * real-name status, and opens the matching activity when a row is tapped. setUserInfo starts a
 * GetDataThread query for the user's base info and loads a first avatar from the stored user map.
 * The reply reaches handlerMessage, which fills the views from the first "item" row. The
 * visibility hooks (setUserVisibleHint, onActivityCreated, onResume, onPause) refresh the
 * real-name label when the page is shown again. The profile is queried again after the edit screen
 * returns OK and on every resume after the first.
 */
package com.talranix.my.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.LoginActivity;
import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.education.R;
import com.talranix.my.activity.CreditActivity;
import com.talranix.my.activity.MyAssessActivity;
import com.talranix.my.activity.SetActivity;
import com.talranix.my.student.activity.EditDataActivity;
import com.talranix.my.student.activity.MyCollectActivity;
import com.talranix.my.student.activity.MyEnrollActivity;
import com.talranix.my.student.activity.NeedStudyActivity;
import com.talranix.my.student.activity.RealNameIActivity;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Map;

public class StudentMyFragment extends BaseFragment {
	
	/*变量*/
	private RelativeLayout rl_background_my_info;
	private ImageView iv_head_store;
	private RelativeLayout rl_right_arrows;
	private LinearLayout ll_credit;
	private TextView tv_name;
	private ImageView iv_sex;
	private TextView tv_credit;
	private TextView tv_qianming;
	private RelativeLayout rl_need_study;
	private RelativeLayout rl_my_enroll;
	private RelativeLayout rl_my_assess;
	private RelativeLayout rl_my_collect;
	private RelativeLayout rl_real_name;
	private RelativeLayout rl_set;
	/**
	 * Set in init from the parsed current user. setUserInfo replaces it with the map returned by
	 * getCurrentUser.
	 */
	private Map<String, Object> user;
	private TextView tv_auditing;
	private ProgressDialog pd;
	private String imageFile; // 图片文件名
	private String lockID;
	private String licenseID;
	protected DisplayImageOptions optionsR;
	private ArrayList<Map<String, Object>> photoList;
	private final int maxImg = 1; // 最大能选择的图片数量
	private int width;
	/**
	 * Set by the first of the two initPrepare calls, so the second call can trigger
	 * onFirstUserVisible. onDestroyView clears it, so a rebuilt view needs both calls again.
	 */
	private boolean isPrepared;
	/**
	 * Rows from the last successful base-info reply.
	 */
	ArrayList<Map<String,Object>> itemtList;
	/*方法*/
	 @Override 
	 public void onClick(View view)
	 {
		 // The three header views share one case and open the edit-profile screen with request
		 // code 4. onActivityResult matches that code to reload the profile.
		 switch(view.getId()){
		 case R.id.rl_background_my_info://跳转个人信息界面
		 case R.id.iv_head_store:
		 case R.id.rl_right_arrows:
			 Intent editdataIntent=new Intent(getActivity().getApplicationContext(),EditDataActivity.class);
			 startActivityForResult(editdataIntent, 4);
			 break;
		case R.id.rl_need_study://跳转需要学习界面
			Intent needStudyIntent=new Intent(getActivity().getApplicationContext(),NeedStudyActivity.class);
			startActivity(needStudyIntent);
			break;
		case R.id.rl_my_enroll://跳转我的报名界面
			Intent myEnrollIntent=new Intent(getActivity().getApplicationContext(),MyEnrollActivity.class);
			startActivity(myEnrollIntent);
			break;
		case R.id.rl_my_assess://跳转我的评估界面
			Intent myAssessIntent=new Intent(getActivity().getApplicationContext(),MyAssessActivity.class);
			startActivity(myAssessIntent);
			break;
		case R.id.rl_my_collect://跳转我的收藏界面
			Intent myCollectIntent=new Intent(getActivity().getApplicationContext(),MyCollectActivity.class);
			startActivity(myCollectIntent);
			break;
		case R.id.rl_real_name://跳转实名认证
			// Status "0" means a review is pending, so a toast is shown instead of the
			// verification screen. realnameA is dereferenced directly and must not be null here.
			if(MyApplication.realnameA.equals("0")) {
				utils.showToast(getActivity(), "认证正在审核中...");
			}else {
				Intent realNameIntent=new Intent(getActivity().getApplicationContext(),RealNameIActivity.class);
				startActivity(realNameIntent);
			}
			break;
		case R.id.rl_set://跳转设置
			Intent setIntent=new Intent(getActivity().getApplicationContext(),SetActivity.class);
			startActivity(setIntent);
			break;
		case R.id.ll_credit://跳转信用
			startActivity(new Intent(getActivity().getApplicationContext(),CreditActivity.class));
			break;
		}
	 }
	 
	@Override
	protected void init(){
		setLayoutRes(R.layout.fragment_student_my);//布局
		
		isFrist = true;
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕的宽
		// 获取用户的user
		user = getParse().parseMap(((MyApplication) getActivity().getApplication()).getCurrentUser());
		pd = new ProgressDialog(getActivity().getApplicationContext());
	}

	@Override
	protected void initView(View rootview){
		/*获取控件信息*/
		rl_background_my_info=(RelativeLayout)rootview.findViewById(R.id.rl_background_my_info);
		iv_head_store=(ImageView)rootview.findViewById(R.id.iv_head_store);
		rl_right_arrows=(RelativeLayout)rootview.findViewById(R.id.rl_right_arrows);
		ll_credit=(LinearLayout)rootview.findViewById(R.id.ll_credit);
		tv_credit=(TextView)rootview.findViewById(R.id.tv_credit);
		tv_name=(TextView)rootview.findViewById(R.id.tv_name);
		iv_sex=(ImageView)rootview.findViewById(R.id.iv_sex);
		tv_qianming=(TextView)rootview.findViewById(R.id.tv_qianming);
		rl_need_study=(RelativeLayout)rootview.findViewById(R.id.rl_need_study);
		rl_my_enroll=(RelativeLayout)rootview.findViewById(R.id.rl_my_enroll);
		rl_my_assess=(RelativeLayout)rootview.findViewById(R.id.rl_my_assess);
		rl_my_collect=(RelativeLayout)rootview.findViewById(R.id.rl_my_collect);
		rl_real_name=(RelativeLayout)rootview.findViewById(R.id.rl_real_name);
		rl_set=(RelativeLayout)rootview.findViewById(R.id.rl_set);
		tv_auditing =(TextView) rootview.findViewById(R.id.tv_auditing);
	}
	
	@Override
	protected void setViewData()
	 {
		setUserInfo();// 绑定数据
		
		// Maps the real-name code to its label: "0" is under review, "1" is verified, "2" is not
		// verified. For "1" the row is also disabled so it can no longer be tapped. Any other
		// value is shown as it is.
		String realnameA = MyApplication.realnameA;
		if(realnameA.equals("0")) {
			realnameA = "审核中";
		} else if(realnameA.equals("1")) {
			realnameA = "已认证";
			rl_real_name.setEnabled(false);
		} else if(realnameA.equals("2")) {
			realnameA = "未认证";
		}
		tv_auditing.setText(realnameA);
	 }
	
	@Override
	protected void initEvent(){ 
		//事件
		rl_background_my_info.setOnClickListener(this); 
		iv_head_store.setOnClickListener(this); 
		rl_right_arrows.setOnClickListener(this); 
		ll_credit.setOnClickListener(this); 
		rl_need_study.setOnClickListener(this); 
		rl_my_enroll.setOnClickListener(this); 
		rl_my_assess.setOnClickListener(this); 
		rl_my_collect.setOnClickListener(this); 
		rl_real_name.setOnClickListener(this); 
		rl_set.setOnClickListener(this); 
	}
	
	/** 绑定数据 */
	@SuppressWarnings("unchecked")
	public void setUserInfo() {
		// Logged-out users are sent to the login screen and no query is made.
		if (isLogin()) {// 如果登录
			user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
			if (user == null)
				return;
			String userId = getParse().isNull(user.get("sid"));
			// 调用UserQueryBaseInfo接口
			String url = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryBaseInfo&Role=%s&UserId=%s"
				, "2",userId); 
			// The query runs on its own thread and replies to handler. handlerMessage acts only on
			// 32768; the other two codes just reach the pd dismissal.
			new GetDataThread(getActivity().getApplicationContext(), url, handler, 32768, 39321, 39320).start();
			// 显示头像
			if (getParse().parseBool(user.get("isDsf"))) {// 如果是第三方登录
				// 使用第三方的默认头像
				imageLoader.displayImage(getParse().isNull(user.get("headimg")),iv_head_store, optionsR);
			} else {
				// 使用自定义的头像
				imageLoader.displayImage(
						MyApplication.context.getString(R.string.ip)
								+ getParse().isNull(user.get("headimg")),
						iv_head_store, optionsR);
			}
		} else {// 如果退出登录
			Intent loginIntent=new Intent(getActivity().getApplicationContext(),LoginActivity.class);
			startActivity(loginIntent);
		}
	}
	
	 @Override
	 protected void getData()
	 {
	 }
	 
	 @SuppressWarnings("unchecked")
	@Override
	 protected void handlerMessage(Message msg)
	 {
		 switch(msg.what){
		 case 32768://请求成功
			 Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			 // Only a first result row with code "200" counts. A null or empty result list, or any
			 // other code, leaves the views unchanged.
			 ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			if(resultList!=null&&resultList.size()>0){
				if(getParse().isNull(resultList.get(0).get("code")).equals("200")){	
					itemtList = Resolve.getInstance().getList(mapXML,"item");
					if(itemtList!=null&&itemtList.size()>0){
						// Publishes the rows app-wide through MyApplication.itemtList and
						// overwrites any earlier copy.
						MyApplication.itemtList=itemtList;
						//绑定name
						tv_name.setText(getParse().isNull(itemtList.get(0).get("Name")));
						//绑定性别
						String sex = getParse().isNull(itemtList.get(0).get("Sex"));
						// "1" shows the male icon and "2" the female icon. Any other value keeps
						// whatever icon is already set.
						if(sex.equals("1"))
							iv_sex.setImageResource(R.drawable.man_img);
						else if(sex.equals("2"))
							iv_sex.setImageResource(R.drawable.woman_img);
						//绑定信用等级
						tv_credit.setText(getParse().isNull(itemtList.get(0).get("CreditLevel")));
						//绑定个性签名
						tv_qianming.setText(getParse().isNull(itemtList.get(0).get("Signature")));
						//绑定头像
						String logo = getParse().isNull(itemtList.get(0).get("Logo"));
						DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
							// 设置图片在下载期间显示的图片
							.showImageOnLoading(R.drawable.waitnet) 
							// 设置图片Uri为空或是错误的时候显示的图片
							.showImageForEmptyUri(R.drawable.sorry)  
							// 设置图片加载或解码过程中发生错误显示的图片					
							.showImageOnFail(R.drawable.default_logo_img)
							// 设置下载的图片是否缓存在内存中	
							.cacheInMemory(true)
							// 设置下载的图片是否缓存在SD卡中	
							.cacheOnDisk(true) 
							.considerExifParams(true) 
							// 设置图片以如何的编码方式显示
							.bitmapConfig(Bitmap.Config.RGB_565) 
							.build();
						// A relative logo path is made absolute by prefixing a fixed host. For
						// example, "img/a.png" becomes that host followed by "img/a.png".
						if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
							logo = "http://www.edu-portal.example/"+logo;
						} 
						// Replaces the avatar that setUserInfo displayed once this reply arrives.
						imageLoader.displayImage(logo, iv_head_store,myOptions);
					}
				}
			}
			break;
		 }
		 // Runs for every message, including codes the switch ignores.
		 if (pd != null)
				pd.dismiss();
	 }
	 
	 @Override
	/** 
	 * fragment 和 activity 
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK return from the edit screen (request code 4) reloads the profile. A cancelled
		// edit keeps the current values.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 4:
				setUserInfo(); 
				break;
			}

		}
	}
	
	  private boolean isFirstResume = true; 
	  private boolean isFirstVisible = true;
      private boolean isFirstInvisible = true;

	  @Override  
      public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser); 
      // Reads the hint back after storing it. The first true hint goes to initPrepare for the
      // lazy-load handshake, and later true hints refresh the real-name label. The first false
      // hint and later ones go to separate hooks.
      if (getUserVisibleHint()) {
          if (isFirstVisible) {
              isFirstVisible = false;
              initPrepare();
          } else {
              onUserVisible();
          }
      } else {
          if (isFirstInvisible) {
              isFirstInvisible = false;
              onFirstUserInvisible();
          } else {
              onUserInvisible();
          }
      }
      }
	  
	  /**
	   * Expects two calls per view lifetime. The first call only marks the view prepared. The
	   * second, from whichever of onActivityCreated or the first visible hint comes later, runs
	   * onFirstUserVisible.
	   */
	  public synchronized void initPrepare() {
		        if (isPrepared) {
		            onFirstUserVisible();
		        } else {
		            isPrepared = true;
		        }
	    }

	  public void onFirstUserVisible() { 
		     lazyLoad();
	  }
	  /**
	   * Repeats setViewData's label mapping without querying again. A row disabled for "1" is not
	   * re-enabled here.
	   */
	  public void onUserVisible() 
	  {
		  String realnameA = MyApplication.realnameA;
			if(realnameA.equals("0")) {
				realnameA = "审核中";
			} else if(realnameA.equals("1")) {
				realnameA = "已认证";
				rl_real_name.setEnabled(false);
			} else if(realnameA.equals("2")) {
				realnameA = "未认证";
			}
			tv_auditing.setText(realnameA);
	  }


	  public void onFirstUserInvisible()
	  { 
	  }
	  public void onUserInvisible() 
	  {

	  }
	  /**
	   * Empty hook, reached once per prepared view through onFirstUserVisible.
	   */
	  protected void lazyLoad() { 
	  
	  }

	  @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			initPrepare();
		}
	  
	  @Override
		public void onResume() {
			super.onResume();
			// The first resume does nothing. Each later resume, for example after returning from
			// any activity this screen opened, refreshes the label only while this is the visible
			// page. It calls setUserInfo either way, which starts a new query each time.
			if (isFirstResume) {
				isFirstResume = false;
			} else {
				if (getUserVisibleHint()) {
					onUserVisible();
				}
				setUserInfo();
			}
		} 

	  @Override
	  public void onPause() {
			super.onPause();
			if (getUserVisibleHint()) {
				onUserInvisible();
			}
		} 
	  @Override
		public void onDestroy() {
			super.onDestroy();
			System.gc();
		}

	  
	  @Override
	  public void onDestroyView() {
	        super.onDestroyView();
	        isPrepared = false;
	    }


}
