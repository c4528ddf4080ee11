/*
 * Hosts a three-tab screen and a floating message button drawn over other apps. Tab clicks recolor
 * the tab labels, swap the active icon and hide or show fragments in one container, with
 * currentFragment tracking the visible one. The floating button is a view added through the
 * application WindowManager and shared through MyApplication.myFV. A handler polls once a second
 * whether the app process has gone to the background, removing the button there and adding it back
 * in the foreground. isclose and isshow record whether the button is attached, so the poll does
 * not add or remove it twice.
 */
package com.talranix.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.home.activity.Home_area_locationActivity;
import com.talranix.home.activity.Home_searchActivity;
import com.talranix.home.fragment.HomeFragment;
import com.talranix.message.FriendListActivity;
import com.talranix.my.fragment.MyFragment;
import com.talranix.question.fragment.QuestionFragment;
import com.talranix.utils.KeyBoardUtils;
import com.talranix.view.MyFloatView;

import java.util.List;

public class MainActivity extends MyBaseFragmentActivity {

	/**
	 * Taken from the application context in showView and left null until then, so the removal in
	 * showView is skipped on the first call.
	 */
	private WindowManager wm = null; 
    /**
     * Points at the params object owned by MyApplication, so every showView call edits that shared
     * object.
     */
    private WindowManager.LayoutParams wmParams = null; 
	/**
	 * Mirrors MyApplication.myFV; showView sets both and removeView clears both.
	 */
	private MyFloatView myFV;
	private Boolean isTeach=false;
	private LinearLayout ll_home;
	private LinearLayout ll_question;
	private LinearLayout ll_my;
	private TextView tv_home;
	private ImageView iv_home;
	private TextView tv_question;
	private ImageView iv_question;
	private TextView tv_my;
	private ImageView iv_my;
	private HomeFragment homeFragment;
	private QuestionFragment questionFragment;
	private MyFragment myFragment;
	private Fragment currentFragment;
	private View view_status_bar;
	private View view_navigation_bar;
	/**
	 * True once the overlay has been removed, and also while the message screen opened from the
	 * button is up; removeView and the poll skip removal while it is set.
	 */
	private boolean isclose =false;
	/**
	 * True after showView has run or the message screen was opened; while true the poll does not
	 * call showView again, and removeView clears it.
	 */
	private boolean isshow =false;
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Tab clicks first restyle the labels and icons, then switch fragments; the search and
		// location entries only open their screens.
		switch (v.getId()) {
		case R.id.ll_home:
			setTextColor(tv_home);
			setImage(iv_home);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(),
					homeFragment);
			break;
		case R.id.ll_question:
			setTextColor(tv_question);
			setImage(iv_question);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(),
					questionFragment);
			break;
		case R.id.ll_my:
			// The third tab opens only for a logged-in user; otherwise the login screen opens and
			// the visible tab and its styling stay as they were.
			if(isLogin()){
			setTextColor(tv_my);
			setImage(iv_my);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(),
					myFragment);
			}else{
				Intent login_intent=new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(login_intent);
			}
			break;
		case R.id.rl_search:
			Intent search_intent=new Intent(getApplicationContext(), Home_searchActivity.class);
			startActivity(search_intent);
			break;
			
		case R.id.rl_left:
			Intent location_intent=new Intent(getApplicationContext(), Home_area_locationActivity.class);
			startActivity(location_intent);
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
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_activity_main);
		homeFragment=new HomeFragment();
		questionFragment=new QuestionFragment();
		myFragment=new MyFragment();
	}
	
	
	@Override
	protected void initView() {
		view_status_bar=findViewById(R.id.view_status_bar);

		view_navigation_bar=findViewById(R.id.view_navigation_bar);
		
		ll_home=(LinearLayout) findViewById(R.id.ll_home);
		iv_home=(ImageView) findViewById(R.id.iv_home);
		tv_home=(TextView) findViewById(R.id.tv_home);

		ll_question=(LinearLayout) findViewById(R.id.ll_question);
		iv_question=(ImageView) findViewById(R.id.iv_question);
		tv_question=(TextView) findViewById(R.id.tv_question);

		ll_my=(LinearLayout) findViewById(R.id.ll_my);
		iv_my=(ImageView) findViewById(R.id.iv_my);
		tv_my=(TextView) findViewById(R.id.tv_my);
		
		showView();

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
		setTextColor(tv_home);
		setImage(iv_home);
		
		currentFragment=homeFragment;
		// currentFragment must point at the home fragment before any tab switch, because
		// addOrShowFragment hides whatever it points at.
		getSupportFragmentManager().beginTransaction().add(R.id.framelayout0,homeFragment).commit();
	}

	@Override
	protected void initEvent() {
		ll_home.setOnClickListener(this);
		ll_question.setOnClickListener(this);
		ll_my.setOnClickListener(this);
		
	}

	@Override
	protected void getData() {
		// The first poll runs after 500 ms; backgroundCheck then posts itself every 1000 ms until
		// onDestroy removes it.
		checkHandler.postDelayed(backgroundCheck, 500);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the fragment exposed by MyFragment, which can handle results of
		// screens it started through this activity.
		if(myFragment!=null&&myFragment.getStudentMyFragment()!=null){
			myFragment.getStudentMyFragment().onActivityResult(requestCode, resultCode, data);
		}
		// Request code 1 is the message screen opened from the floating button; a RESULT_OK return
		// clears isclose and keeps isshow set, so the poll again removes the button in the
		// background but does not re-add it in the foreground.
		if(requestCode==1&&resultCode==RESULT_OK){
			isclose=false;
			isshow=true;
		}
	}


	/**
	 * Resets all three labels to the inactive color, then colors only the given one, so exactly
	 * one label looks selected.
	 */
	public void setTextColor(TextView tv) {
		tv_home.setTextColor(getResources().getColor(R.color.home_false_txt_color));
		tv_question.setTextColor(getResources().getColor(R.color.home_false_txt_color));
		tv_my.setTextColor(getResources().getColor(R.color.home_false_txt_color));
		
		tv.setTextColor(getResources().getColor(R.color.main_color));
	}
	/**
	 * Icons are matched by identity against the three fields; any other ImageView gets no selected
	 * icon but still plays the animation.
	 */
	public void setImage(ImageView iv){
		iv_home.setImageResource(R.drawable.home_false_img);
		iv_question.setImageResource(R.drawable.question_false_img);
		iv_my.setImageResource(R.drawable.my_false_img);
		
		if(iv==iv_home){
			iv.setImageResource(R.drawable.home_true_img);
		}else if(iv==iv_question){
			iv.setImageResource(R.drawable.question_true_img);
		}else if(iv==iv_my){
			iv.setImageResource(R.drawable.my_true_img);
		}
		iv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.doudong01));
	}
	
	

	
	@Override
	public void onDestroy() {
		// Stopping the poll before removing the overlay keeps a queued check from adding the
		// button back.
		checkHandler.removeCallbacks(backgroundCheck);
		removeView();
		super.onDestroy();
	}
	public void  removeView(){
	    // Runs only while a button exists and is not already removed, so repeated calls from the
	    // poll and onDestroy do nothing after the first.
	    if(myFV!=null&&!isclose){
	    wm.removeView(myFV);
	    MyApplication.myFV=null;
	    myFV=null;
	    isclose=true;
	    isshow=false;
	    }
    }
	
	

	/**
	 * 添加或者显示fragment
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		KeyBoardUtils.hideKeyBoard(this);
		// Does nothing when the target is already visible, so tapping the current tab twice
		// commits no transaction.
		if (currentFragment != null && currentFragment != fragment) {
		// Tabs are ordered home, question, my: moving to a tab further right uses right_in and
		// left_out_100, moving left uses left_in_100 and right_out.
		if(fragment==homeFragment){
			transaction.setCustomAnimations(R.anim.left_in_100,R.anim.right_out);
		}else if(currentFragment==homeFragment&&fragment==questionFragment){
			transaction.setCustomAnimations(R.anim.right_in,R.anim.left_out_100);
		}else if(currentFragment==myFragment&&fragment==questionFragment){
				transaction.setCustomAnimations(R.anim.left_in_100,R.anim.right_out);
		}else if(fragment==myFragment){
			transaction.setCustomAnimations(R.anim.right_in,R.anim.left_out_100);
		}
			
			if (!fragment.isAdded()) { // 先判断是否被add过
				transaction.hide(currentFragment).add(R.id.framelayout0, fragment)
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(currentFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
			}
			// Updated after the commit so the next switch hides the fragment that is actually
			// shown.
			currentFragment = fragment;
		}

	}
	
	private Handler checkHandler=new Handler();
	private Runnable backgroundCheck=new Runnable() {

		@Override
		public void run() {
			// The returned flag is ignored; the call matters only for its side effects on the
			// overlay.
			isBackground(mContext);
			checkHandler.postDelayed(this, 1000);
		}
	};
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Looks up this app's own process by comparing process names with the package name and reads
	 * its importance; the method returns true for background or service importance, and the first
	 * matching process ends the scan.
	 */
	public boolean isBackground(Context context) {
		boolean bo =false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Background or service importance removes the button; any other importance
                // re-adds it when isshow is false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    bo=true;
                    if(!isclose){
                    	removeView();
                    }
                    Log.i("后台", appProcess.importance + " " + appProcess.processName);
                } else {
                	if(!isshow){
                		showView();
                	}
                    Log.i("前台-------",appProcess.importance + " " + appProcess.processName);
                }
                break;
            }
        }
       return bo;
	}
	
	public void showView(){
		// This local shadows the isTeach field and is never read afterwards.
		Boolean isTeach = MyApplication.isTeach;
		 myFV = MyApplication.myFV;
		
	    // A button still attached from an earlier call is removed first, so at most one is on
	    // screen when wm is already set.
	    if (myFV != null&&wm!=null&&!isclose) {
	 	wm.removeView(myFV);
	 	MyApplication.myFV=null;
	    }
	    isclose =false;
	    isshow =true;
		
		// Built on the application context so the overlay is not tied to this activity's window.
		myFV = new MyFloatView(getApplicationContext());
	    myFV.setBackgroundResource(R.drawable.message_img);
	    MyApplication.myFV=myFV;
	    myFV.setOnClickListener(new View.OnClickListener()
		  { 
		   @Override
		   public void onClick(View v) 
		   { 
			   // Sets isclose and isshow before opening the message screen, so the poll neither
			   // removes nor re-adds the button while that screen is up.
			   if(isLogin()){
				isclose=true;
			   	isshow=true;
				Intent message=new Intent(getApplicationContext(),FriendListActivity.class);
				startActivityForResult(message, 1);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			   }else{
				   utils.showToast(getApplicationContext(), "请先登录");
				   Intent login_intent=new Intent(getApplicationContext(), LoginActivity.class);
				   startActivity(login_intent);
			   }
			  } 
		  });
	    wm = (WindowManager) getApplicationContext()  
	            .getSystemService(Context.WINDOW_SERVICE); 
	    
	    //设置LayoutParams(全局变量）相关参数  
	    wmParams = ((MyApplication)getApplication()).getMywmParams();  
	                      
	    wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要  
	    wmParams.format = PixelFormat.RGBA_8888;  
	    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
	    wmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
	    wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	    wmParams.alpha = 1.0f;   // 透明度  
	         
	    wmParams.gravity = Gravity.LEFT | Gravity.TOP;   // 调整悬浮窗口至左上角 
	    // Gravity left|top makes x and y offsets from the top-left corner. For a 1080 px wide
	    // screen at density 3, x = 1080 - 180 = 900, and the 150 px wide button ends at 1050,
	    // leaving 10 dp to the right edge.
	    wmParams.x = getWindowManager().getDefaultDisplay().getWidth()-utils.dp2px(mContext, 60);  
	    // The status bar height is subtracted so the 105 dp margin is measured within the area
	    // below the status bar.
	    wmParams.y = getWindowManager().getDefaultDisplay().getHeight()-statusBarHeight-utils.dp2px(mContext, 105);
	    // Width and height are both 50 dp, converted to pixels with the current display density.
	    wmParams.width = utils.dp2px(getApplicationContext(), 50);  
	    wmParams.height =utils.dp2px(getApplicationContext(), 50);  
	    wm.addView(myFV, wmParams);   
	}

}
