/*
 * Registers a phone number in steps driven by handler messages. Tapping the code button checks the
 * number, asks for an SMS code and starts a countdown. Tapping register posts the phone number,
 * device id and typed code as JSON. A 200 result yields a sid, which a second request registers
 * for the user service, and registerRong then posts the sid for the chat platform. A final 200
 * result returns the phone number and code to the caller with RESULT_OK. A non-cancelable progress
 * dialog stays up across these steps and is dismissed at the end of handlerMessage.
 */
package com.talranix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.GetMSGCodeThread;
import com.talranix.thread.PostDataThread;
import com.talranix.utils.Resolve;
import com.talranix.utils.TimeCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyBaseFragmentActivity {

	private RelativeLayout rl_return;
	private EditText et_phone;
	private EditText et_vcode;
	private TextView tv_vcode;
	private TextView tv_register;
	private TimeCount timeCount;
	private TextView tv_service_agreement;
	/**
	 * Holds the raw reply to the SMS code request, which handlerMessage compares against its known
	 * reply strings.
	 */
	private String vcode;
	private ProgressDialog pd;
	private View view_status_bar;
	private View view_navigation_bar;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_return:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		case R.id.tv_vcode:
			setKeyBoadGone();
			// A missing or empty number only shows a toast; a nonempty one must also pass
			// isMobileNO before any request is sent.
			String phone=getParse().isNull(et_phone.getText());
			if(phone==null||phone.length()==0){
				utils.showToast(getApplicationContext(), "请填写手机号");
			}else{
					if(isMobileNO(phone)){
						
						// The format argument is the literal text $vcode$, so that token stands in
						// the message template where the argument goes; replies come back as
						// message 32772.
						new GetMSGCodeThread(handler,32772,phone,String.format(getString(R.string.regist_phone_msg_zh), "$vcode$"),"reg").start();
						// The countdown starts right away, before the reply; replies meaning
						// already registered or a server error cancel it again.
						timeCount.start();
					}else{
						utils.showToast(getApplicationContext(), "手机号格式不正确");
					}
			}
			break;
		case R.id.tv_service_agreement:
			Intent serviceIntent=new Intent(mContext,ServiceAgreementActivity.class);
			startActivity(serviceIntent);
			break;
		case R.id.tv_register:
			setKeyBoadGone();
			// isRegister checks only presence and an 11-character length, not the pattern used by
			// isMobileNO.
			if(isRegister()){
				pd.show();
				try {
					// The phone number fills both uid and mbp, and the whole JSON object travels
					// as the single form field data.
					JSONObject jo=new JSONObject();
					jo.put("uid", et_phone.getText().toString());
					jo.put("mbp", et_phone.getText().toString());
					jo.put("tfn", "");
					jo.put("dwc", utils.getDeviceId(getApplicationContext()));
					jo.put("pwd", "123");
					jo.put("vcode", getParse().isNull(et_vcode.getText()));
					jo.put("tjh", "");
					jo.put("sid", "");
					Map<String, String>map =new HashMap<String, String>();
					map.put("data", jo.toString());
					// The two message codes passed here are handled in handlerMessage as case 1
					// and case 39319.
					new PostDataThread("CAPool/ClientRegister.aspx", map, handler,1,39319).start();
				} catch (JSONException e) {
					utils.showToast(getApplicationContext(), "注册失败，请重试...");
					pd.dismiss();
				}
			}
			break;
		}
	}

	@Override
	protected boolean isUserMapNull() {
		return false;
	}

	@Override
	protected boolean isToken() {
		return false;
	}

	private String user_sid;
	@Override
	protected void handlerMessage(Message msg) {
		// Cases that end in break fall through to the dialog dismissal below; only a successful
		// case 1 returns early and keeps the dialog up.
		switch (msg.what) {
		case 1:
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			if(resultList!=null&&resultList.size()>0){
			// A code of 200 means the first step passed; any other code shows the server's msg
			// text and ends the flow.
			if(getParse().isNull(resultList.get(0).get("code")).equals("200")){
				ArrayList<Map<String, Object>> userinfList = Resolve.getInstance().getList(mapXML, "userinf");
				if(userinfList!=null&&userinfList.size()>0){
					user_sid=getParse().isNull(userinfList.get(0).get("sid"));
					String url="AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserRegister&UserId="+user_sid+"&Telephone="+et_phone.getText().toString();
					// Replies arriving as 32770 continue the flow; the other two codes passed here
					// have no case of their own and only reach the dialog dismissal.
					new GetDataThread(getApplicationContext(), url, handler,32770,39321,39320).start();
				
				}
				// 注册仍在进行，进度框保持显示
				return;
			}else{
				utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
			}
			}
			break;
		case 32770://用户注册
			Map<String, Map<String, Object>> mapXML1 = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList1 = Resolve.getInstance().getList(mapXML1, "result");
			if(resultList1!=null&&resultList1.size()>0){
				if(getParse().isNull(resultList1.get(0).get("code")).equals("200")){
					// After starting the chat-platform request, control falls into the next case
					// with this same message, so a 200 here also shows its msg and finishes the
					// screen.
					registerRong();
				}else{
					utils.showToast(getApplicationContext(), getParse().isNull(resultList1.get(0).get("msg")));
					break;
				}
			}
			// 继续按注册结果处理
		case 16384://融云返回结果
			Map<String, Map<String, Object>> mapXML2 = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList2 = Resolve.getInstance().getList(mapXML2, "result");
			if(resultList2!=null&&resultList2.size()>0){
				if(getParse().isNull(resultList2.get(0).get("code")).equals("200")){
					utils.showToast(getApplicationContext(), getParse().isNull(resultList2.get(0).get("msg")));
					Intent intent=new Intent();
					intent.putExtra("phone", et_phone.getText().toString());
					intent.putExtra("vcode", et_vcode.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}else{
					utils.showToast(getApplicationContext(), getParse().isNull(resultList2.get(0).get("msg")));
				}
			}
			break;
		case 32772:
			vcode=getParse().isNull(msg.obj);
			// vcode is computed before the null check, but the null check on msg.obj decides the
			// network-error toast.
			if(msg.obj==null){
				utils.showToast(getApplicationContext(), getString(R.string.network_exception));
				break;
			}
			if("EXCEPTION".equals(vcode)){
				utils.showToast(getApplicationContext(), getString(R.string.data_exception_zh));
				break;
			}
			// Both the already-registered reply and the 500 reply cancel and reset the countdown
			// so a new code can be requested at once; any other reply counts as sent.
			if("Y".equals(vcode)){
				utils.showToast(getApplicationContext(), "此手机号已注册");
				timeCount.cancel();
				timeCount.request();
				break;
			}
			if("500".equals(vcode)){
				utils.showToast(getApplicationContext(), "服务器异常");
				timeCount.cancel();
				timeCount.request();
				break;
			}
			utils.showToast(getApplicationContext(), "验证码已发送，请注意查收短信");
			break;
			
		case 39319:
			utils.showToast(getApplicationContext(), "抱歉，注册失败");
			break;
		}
		
		
		// Dismisses the dialog for every handled or unhandled message except the early return in
		// case 1.
		if(pd.isShowing()){
			pd.dismiss();
		}
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		 pd=new ProgressDialog(this);
		 // Not cancelable, so it is closed only by handlerMessage or the JSON failure path.
		 pd.setCancelable(false);
		 pd.setMessage(getString(R.string.registering_zh_));
	}
	
	
	public void registerRong(){
		String url="";
		Map<String, String> map=new HashMap<String, String>();
		// The sid goes as the UserId form field, since the URL's UserId parameter is left empty;
		// replies come back as 16384 or 39319.
		map.put("UserId", user_sid);
		url="AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=RegisterChatPlatform&UserId=";
		new PostDataThread(url, map, handler,16384,39319).start();
	}
	
	@Override
	protected void initView() {
		view_status_bar=findViewById(R.id.view_status_bar);
		
		view_navigation_bar=findViewById(R.id.view_navigation_bar);
		
		rl_return=(RelativeLayout) findViewById(R.id.rl_return);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_vcode=(EditText) findViewById(R.id.et_vcode);
		tv_vcode=(TextView) findViewById(R.id.tv_vcode);
		tv_service_agreement=(TextView) findViewById(R.id.tv_service_agreement);
		tv_register=(TextView) findViewById(R.id.tv_register);
		// Built with 60000 and 1000 along with the phone field and the code button it works on.
		timeCount=new TimeCount(60000, 1000, et_phone, tv_vcode);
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
		
	}

	@Override
	protected void initEvent() {
		rl_return.setOnClickListener(this);
		tv_vcode.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_service_agreement.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		
	}
	
	private boolean isRegister(){
		// Empty input fails first; for example a 10-digit number fails the length test, and an
		// 11-digit one with an empty code fails the last test.
		if(et_phone.getText()==null||et_phone.getText().toString().length()==0){
			utils.showToast(getApplicationContext(), "请输入手机号码");
			return false;
		}else if(et_phone.getText().toString().length()!=11){
			utils.showToast(getApplicationContext(), "请输入11位的手机号码");
			return false;
		}else if(et_vcode.getText()==null||et_vcode.getText().toString().length()==0){
			utils.showToast(getApplicationContext(), "请输入验证码");
			return false;
		}
		return true;
	}
	
	/**验证手机号是否正确*/
	public static boolean isMobileNO(String mobiles) {
 
		// An 11-digit string starting with 1 and then 3, 5, 7 or 8 matches; one starting with 12,
		// or with only 10 digits, does not.
		String telRegex = "[1][3578]\\d{9}"; // "[1]"匹配第1位为1； "\\d{9}"匹配后面9位;总共11位;

		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	
	/**使键盘消失*/
	private void setKeyBoadGone(){
		// Hides the keyboard from both fields' window tokens, since either may have focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_vcode.getWindowToken(),0);
	}
}
