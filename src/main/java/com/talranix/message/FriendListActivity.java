/*
 * A screen that holds a messages tab and a friends tab in one container and switches between them
 * by hiding and showing fragments. While it is open, the application-wide floating view is taken
 * off the window manager. Leaving by the left button or the back key puts that view back at the
 * last stored touch position, returns RESULT_OK and finishes with a slide animation. The fragment
 * objects and oldFragment are shared between getData, which adds the first fragment, and
 * addOrShowFragment, which does every later switch.
 */
package com.talranix.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.message.fragment.FriendListFragment;
import com.talranix.message.fragment.MessageFragment;
import com.talranix.view.MyFloatView;

public class FriendListActivity extends MyBaseFragmentActivity {
	private View view;
	private RelativeLayout rl_left;
	private String byoften;
	//悬浮窗
	private MyFloatView myFV;
	private WindowManager wm=null;
	private WindowManager.LayoutParams wmParams=null;
	
	//消息，好友列表，切换
	private Fragment oldFragment;
	private MessageFragment messageFragment;
	private FriendListFragment friendListFragment;
	private TextView tv_message;
	private TextView tv_friend;
	private ProgressDialog pd;
	//状态栏和导航栏
	private View view_status_bar;
	private View view_navigation_bar;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friendlist);
		pd = new ProgressDialog(this);
		byoften = "message";
		messageFragment = new MessageFragment();
		friendListFragment = new FriendListFragment();
	}
	@Override
	protected void initView() {
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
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
		wm=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams=((MyApplication)getApplication()).getMywmParams();
		myFV = MyApplication.myFV;  
		// The floating view is removed while this screen is open; showFloatView adds it back with
		// addView on the way out.
		wm.removeView(myFV);
	}

	@Override
	protected void handlerMessage(Message msg) {
		
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		
		tv_message.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		// Set before the first tab switch, so that switch has a fragment to hide.
		oldFragment = friendListFragment;
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content_view, friendListFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			// Must run before finish(): once isFinishing() is true, showFloatView returns early
			// and the floating view would not be re-added.
			showFloatView();
			this.setResult(Activity.RESULT_OK);
			this.finish();
			// Called right after finish() so it sets the exit transition for this activity.
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.tv_message:
			tv_message.setBackgroundResource(R.drawable.tv_white_home_title);
			tv_message.setTextColor(getResources().getColor(R.color.main_color));
			tv_friend.setBackgroundResource(R.drawable.tv_red_home_title);
			tv_friend.setTextColor(getResources().getColor(R.color.white));
			// The tab styling changes even when the tapped tab is already shown, but the fragment
			// switch then does nothing.
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), messageFragment);
			break;
		case R.id.tv_friend:
			tv_friend.setBackgroundResource(R.drawable.tv_white_home_title);
			tv_friend.setTextColor(getResources().getColor(R.color.main_color));
			tv_message.setBackgroundResource(R.drawable.tv_red_home_title);
			tv_message.setTextColor(getResources().getColor(R.color.white));
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), friendListFragment);
			break;

		}
	}
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// Tapping the tab already shown is a no-op, and so is a switch before getData has set
		// oldFragment.
		if (oldFragment == null || oldFragment == fragment)
			return;

		// Each fragment is added once and after that only hidden or shown, so its views and state
		// are kept between switches.
		if (!fragment.isAdded()) { // 先判断是否被add过
			transaction.hide(oldFragment).add(R.id.fl_content_view, fragment)
			.commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.hide(oldFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
		}
		oldFragment = fragment;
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the left button. Returning true consumes the event,
		// so super does not finish the activity a second time.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showFloatView();
			this.setResult(Activity.RESULT_OK);
			this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showFloatView(){
		// Repeated calls after finish() add nothing, so the view is not added twice.
		if (isFinishing()) {// 已在关闭，悬浮窗已加回
			return;
		}
		// The overlay is a phone-type window that never takes focus, so key input still goes to
		// the window below it.
		wmParams.type=LayoutParams.TYPE_PHONE; 
        wmParams.format=PixelFormat.RGBA_8888;  
        wmParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE;
        // FLAG_WATCH_OUTSIDE_TOUCH lets the view get an outside-touch event for touches outside
        // it; FLAG_LAYOUT_NO_LIMITS lets it be placed partly off-screen.
        wmParams.flags = wmParams.flags | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.flags= wmParams.flags |  LayoutParams.FLAG_LAYOUT_NO_LIMITS;//可以拖出屏幕
        wmParams.alpha = 1.0f;
        wmParams.gravity=Gravity.LEFT|Gravity.TOP;  
        // Placement reuses the coordinates kept on MyApplication, so the view comes back where it
        // last was.
        wmParams.x = (int) MyApplication.mTouchStartX;
        wmParams.y = (int) MyApplication.mTouchStartY;
        // Both width and height are 50 dp, turned into pixels by utils.dp2px.
        wmParams.width = utils.dp2px(getApplicationContext(), 50.0f);
        wmParams.height = utils.dp2px(getApplicationContext(), 50.0f);
        wm.addView(myFV, wmParams); 
	}
}
