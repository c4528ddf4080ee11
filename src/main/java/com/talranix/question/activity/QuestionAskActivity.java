/*
 * Lets the user pick a course, type a question, optionally attach one cropped photo, and submit it
 * to the server. Submitting shows a progress dialog, then either sends the question straight away
 * with an empty photo path or runs a three-step chain through handlerMessage: fetch an upload
 * license, post the image, then submit with the returned server path. mGradeId and mSubjectId come
 * back from the course chooser, and imagePath is filled only after a camera or album image has
 * been cropped and saved. The camera flow keeps the capture file in the static
 * MyApplication.fileUri between starting the camera and reading its result.
 */
package com.talranix.question.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.AddImgFragmentActivity01;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dialog.AddImageDialog;
import com.talranix.education.R;
import com.talranix.my.activity.ChooseCourseActivity;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.PostFileThread;
import com.talranix.utils.KeyBoardUtils;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestionAskActivity extends MyBaseFragmentActivity {
	
	//页面View
	private View view_status_bar;//状态栏，作用：沉侵式状态栏效果
	private View view_navigation_bar;//虚拟底部栏

	//页面组件
	private RelativeLayout rl_left;//返回
	private RelativeLayout rl_course;//选择课程
	private TextView tv_courses;//已选课程
	private EditText et_question_txt;//输入问题
	private LinearLayout ll_upload_photo;//上传图片
	private ImageView iv_upload_photo;//展示图片
	private TextView tv_submit;//提交问题
	
	//其他变量
	private Map<String, String> userMap ;
	private int width;
	
	//相机与相册
	private final int maxImg = 1;// 最大允许上传几张图片
	/**
	 * Cleared at the start of each camera or album pick; entry 0 is always the image sent to the
	 * cropper.
	 */
	private ArrayList<Map<String, Object>> photoList;// 相册数据源
	/**
	 * Holds the source path while cropping, then the saved cropped JPEG path; it is set to null
	 * when saving fails, so submitImage changes nothing.
	 */
	private String imageFile;
	private DisplayImageOptions myOptions;
	
	/**
	 * Both ids must be non-null before submitting; they are filled only when the course chooser
	 * returns result code 2.
	 */
	private String mGradeId;// 年级Id
	private String mSubjectId;// 科目Id
	
	/**
	 * Both license values must be non-empty before the upload starts; either one missing stops the
	 * chain and dismisses the progress dialog.
	 */
	private String lockID;
	private String licenseID;
	/**
	 * Files handed to PostFileThread; an empty list means the question is sent without a photo.
	 */
	private ArrayList<String> imagePath;
	/**
	 * Shown when submitting starts and dismissed by whichever step ends the request chain.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		//设置布局文件
		setContentView(R.layout.activity_question_ask);
		imagePath = new ArrayList<String>();
		pd = new ProgressDialog(mContext);
		KeyBoardUtils.hideKeyBoard(this);
	}

	@Override
	protected void initView() {
		//获取用户信息
		userMap = ((MyApplication)this.getApplication()).getUserMap();
		//电池条距离 
		view_status_bar=this.findViewById(R.id.view_status_bar);
		//虚拟键盘高度
		view_navigation_bar=this.findViewById(R.id.view_navigation_bar);
		//返回
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		// 选择课程
		rl_course = (RelativeLayout) findViewById(R.id.rl_course);
		// 选择课程
		tv_courses = (TextView) findViewById(R.id.tv_courses);
		// 输入问题
		et_question_txt = (EditText) findViewById(R.id.et_question_txt);
		// 上传图片
		ll_upload_photo = (LinearLayout) findViewById(R.id.ll_upload_photo);
		// 显示图片
		iv_upload_photo = (ImageView) findViewById(R.id.iv_upload_photo);
		// 提交问题
		tv_submit = (TextView) findViewById(R.id.tv_submit);		
	}

	/** 沉侵式状态栏*/
	@Override
	protected View getStatusBarView() {
		return this.view_status_bar;
	}

	/** 虚拟底部栏*/
	@Override
	protected View getBottomView() {
		return view_navigation_bar;
	}

	@Override
	protected void setViewData() {
		
	}

	@Override
	protected void initEvent() {
		//设置监听
		rl_left.setOnClickListener(this);
		rl_course.setOnClickListener(this);
		ll_upload_photo.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}
	
	@Override
	protected void getData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			v.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_scale_d1));
			finish();
			KeyBoardUtils.hideSystemKeyBoard(mContext, getCurrentFocus());
			break;
		case R.id.rl_course:
			Intent addCourseIntent = new Intent(getApplicationContext(), ChooseCourseActivity.class);
			// Request code 12 is matched in onActivityResult to read the chosen course.
			startActivityForResult(addCourseIntent, 12);
			break;
		case R.id.ll_upload_photo:
			showDialog();
			break;
		case R.id.tv_submit:
			// The dialog is shown before validation, so the missing-course branch has to dismiss
			// it itself.
			pd.setMessage("正在提交...");
			pd.show();
			if (mGradeId == null || mSubjectId == null) {
				utils.showToast(mContext, "请选择课程");
				//取消对话框
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} else {
				// With no image, the upload is skipped and an empty Photo parameter is sent.
				if (imagePath.size() < 1) {
					submitQuestionThread("");
				} else {
					// 先获取上传许可，再上传图片
					String uri = "AFU2012/PostFilesTS.aspx?DeviceToken="
							+ utils.getDeviceId(getApplicationContext())
							+ "&AppName=GXEducation";

					// The license response arrives in handlerMessage as message 0x8000.
					new GetDataThread(getApplicationContext(), uri,
							handler, 0x8000, 0x9998, 0x9998, false).start();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交问题
	 * @param photo 已上传图片的路径，没有图片时为空字符串
	 */
	private void submitQuestionThread(String photo){
		String userId = getParse().isNull(userMap.get("userId"));
		String EducationLevel = "";
		String Subject = "";
		// Only the question text is URL-encoded below; the ids and the photo path go into the URL
		// as they are.
		String QuestionDesc = getParse().isNull(et_question_txt.getText());
		QuestionDesc = QuestionDesc.trim();
		String DetailsDesc = "";
		if(mGradeId != null){
			EducationLevel = mGradeId;
		}
		if(mSubjectId != null){
			Subject = mSubjectId;
		}
		
		
			
		try {
			// UTF-8 encoding turns spaces into "+" and non-ASCII characters into %XX bytes, so "a
			// b" becomes "a+b"; if encoding throws, the raw text is kept.
			QuestionDesc = URLEncoder.encode(QuestionDesc,"UTF-8");// 是问题编码
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// With no image, photo is "", so the URL ends in "&Photo=" with an empty value;
		// DetailsDesc is always empty here.
		String uri = String
				.format("AMAPI/GXJiaoYu_StudentService.aspx?BusinessType=SubmitQuestion"
						+ "&userId=%s"
						+ "&EducationLevel=%s"
						+ "&Subject=%s"
						+ "&QuestionDesc=%s"
						+ "&DetailsDesc=%s"
						+ "&Photo=%s", 
						userId, EducationLevel,Subject, QuestionDesc, DetailsDesc,photo);
		
		// The server reply comes back to handlerMessage as message 4369.
		new GetDataThread(mContext, uri,handler, 
				4369, 39321, 39320).start();		
	}
	
	
	
	@Override
	protected void handlerMessage(Message msg) {	
		// The chain runs 0x8000 (license), then 18448 (upload), then 4369 (submit); branches that
		// start the next request return early so the dismiss at the end is skipped and the dialog
		// stays up.
		switch (msg.what) {
		//提交问题返回
		case 4369:	
			Map<String, Map<String, Object>> submitXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> submitResult = Resolve.getInstance().getList(submitXML, "result");
			if (submitResult != null && submitResult.size() > 0) {
				String code = getParse().isNull(submitResult.get(0).get("code"));				
				// Only code "200" counts as success; the caller gets RESULT_OK and this screen
				// closes. An empty result list gives no toast, only the dismiss below.
				if (code.equals("200")) {	
					utils.showToast(mContext, "提交成功");
					setResult(RESULT_OK);
					finish();
				}else{
					utils.showToast(mContext, "提交失败");
				}
			}
			
			break;
		case 4608:
			System.out.println();
			break;
			
		//获取上传许可
		case 0x8000:
			Map<String, Map<String, Object>> licenceXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(licenceXML, "result");
			if (resultList != null && resultList.size() > 0) {
				String code = getParse().isNull(resultList.get(0).get("code"));
				if (code.equals("200")) {	
					lockID = getParse().isNull(resultList.get(0).get("AppLockID"));
					// The license id is read from the entry's "text" field, not from a named
					// attribute.
					licenseID = getParse().isNull(resultList.get(0).get("text"));
					if ((lockID == null || lockID.length() <= 0) || (licenseID == null || licenseID.length() <= 0)) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						return;
					}
					//网络请求
					Map<String, String> parmMap = new HashMap<String, String>();
					parmMap.put("AppLockID", lockID);
					parmMap.put("LicenseID", licenseID);
					// Uploads every path in imagePath as image/jpeg, with the license in both the
					// URL and the form fields; a successful reply arrives as message 18448.
					new PostFileThread("AFU2012/PostFilesTS.aspx?LicenseID="
									+ licenseID, parmMap, imagePath, 18448,
									4608,-1 , "image/jpeg", handler).start();
					// 上传进行中，对话框保持显示
					return;
				}else{
					//取消对话框
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}else{
				//取消对话框
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			break;
		//批量上传图片网络请求成功
		case 18448:
			Map<String, Map<String, Object>> uploadXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> uploadResult = Resolve
					.getInstance().getList(uploadXML, "result");
			ArrayList<Map<String, Object>> dataList = Resolve.getInstance()
					.getList(uploadXML, "item");
			if (uploadResult != null && uploadResult.size() > 0) {
				String code = getParse().isNull(
						uploadResult.get(0).get("code"));
				if (code.equals("200")) {
					// The server path of the first uploaded item becomes the Photo parameter of
					// the question.
					String uri = getParse().isNull(
							dataList.get(0).get("SFilePath"));
					//提交问题
					submitQuestionThread(uri);
					// 提交进行中，对话框保持显示
					return;
				} else {
					String errorMsg = getParse().isNull(
							uploadResult.get(0).get("msg"));
					utils.showToast(getApplicationContext(), errorMsg);
				}
			}else{
				utils.showToast(getApplicationContext(), "批量上传图片失败!");
			}
			break;
		default:
			break;
		}		
		//取消对话框
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	@Override
	protected boolean isToken() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	@Override
	protected boolean isUserMapNull() {
		return false;
	}
	/**活动返回激活此方法*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 12:
				// Any other result code keeps the previously chosen course and ids.
				if (resultCode == 2) {
					String course = data.getStringExtra("course");
					mGradeId = data.getStringExtra("mGradeId");// 年级
					mSubjectId = data.getStringExtra("mSubjectId");// 科目
					tv_courses.setText(course);
				}
				break;
			case 1:
				// The album picker returns the selected entries under "selectedList"; only the
				// first one is cropped.
				if (resultCode == RESULT_OK && data.getExtras() != null) {
					photoList = (ArrayList<Map<String, Object>>) data
							.getSerializableExtra("selectedList");
					if (photoList != null && photoList.size() > 0) {
						// The timestamp MD5 goes before the last "." of the file name alone,
						// so "/sdcard/a.jpg" becomes "/sdcard/a<md5>.jpg" as the crop target. The
						// source file is left untouched.
						final String outFile = getParse().isNull(
								photoList.get(0).get("imagePath")).replaceFirst("\\.(?=[^./]*$)",
								utils.MD5(String.valueOf(System.currentTimeMillis()))
										+ ".");
						//开启裁剪
						startPhotoZoom(Uri.fromFile(new File(
										getParse().isNull(photoList.get(0).get("imagePath")))),
								Uri.fromFile(new File(outFile)));
						// Recorded before the crop finishes; the crop result later replaces it
						// with the saved copy's path.
						imageFile = getParse().isNull(photoList.get(0).get("imagePath"));
					}
				}
				break;
			case 3:
				if (MyApplication.fileUri != null) {
					// 以低采样率解码，检查拍摄的图片是否存在
					BitmapFactory.Options op = new BitmapFactory.Options();
					// A sample size of 16 decodes at one sixteenth of the width and height, so a
					// 4000x3000 photo decodes to about 250x188; it only checks that the capture
					// produced a readable file.
					op.inSampleSize = 16;
					Bitmap bm = BitmapFactory.decodeFile(
							MyApplication.fileUri.getPath(), op);
					if (bm != null) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("isCheck", true);
						// The camera entry is put at index 0 so the crop code below uses it.
						map.put("imagePath", MyApplication.fileUri);
						// list集合添加相机拍摄的图片
						photoList.add(0, map);
						if (photoList != null && photoList.size() > 0) {
							final String outFile = getParse().isNull(
									photoList.get(0).get("imagePath")).replace(".",
									utils.MD5(String.valueOf(System.currentTimeMillis()))
											+ ".");
							startPhotoZoom(Uri.fromFile(new File(
											getParse().isNull(photoList.get(0).get("imagePath")))),
									Uri.fromFile(new File(outFile)));
							imageFile = getParse().isNull(photoList.get(0).get("imagePath"));
						}
					}
				}
				break;
			// The cropper's result arrives under the Crop library's own request code after
			// startPhotoZoom.
			case Crop.REQUEST_CROP:
				if (resultCode == RESULT_OK) {
					Uri output = Crop.getOutput(data);
					File file = null;
					// 生成内存卡缓存，即ANDROID文件路径缓存
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						file = new File(getExternalCacheDir().getPath()
								+ "/images_data");
					} else {
						file = new File(getCacheDir().getPath() + "/images_data");
					}
					if (!file.exists()) {
						file.mkdirs();
					}
					// The file name is the MD5 of the current time in milliseconds, so each crop
					// is saved to a new file.
					file = new File(file.getPath()
							+ "/"
							+ MyUtils.getInstance().MD5(
									String.valueOf(System.currentTimeMillis()))
							+ ".jpeg");
					Bitmap bitmap = null;
					bitmap = BitmapFactory.decodeFile(output.getPath());
					if (bitmap != null) {
						try {
							
							FileOutputStream fos = new FileOutputStream(file);
							// 将裁剪后的图片压缩保存为JPEG
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
							imageFile = file.getPath();
							bitmap.recycle();
						} catch (IOException e) {
							utils.showToast(getApplicationContext(), "保存图片失败");
							// After a failed save, submitImage sees null and keeps the previous
							// image and list.
							imageFile = null;
						}
						//显示图片并加入上传列表
						submitImage();
					}
				}
				break;
		}

	}
	
	/**
	 * Handles clicks from an AddImageDialog. The album and camera items reset photoList and start
	 * the same flows as the buttons in showDialog.
	 */
	class MyOnDialogClickListener implements AddImageDialog.OnDialogClickListener {
		@Override
		public void dialogClick(Dialog dialog, View view) {
			switch (view.getId()) {
			// 在相册中选取
			case R.id.tv_in_the_to_xiangce:
				dialog.dismiss();
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				Intent in = new Intent(getApplicationContext(),
						AddImgFragmentActivity01.class);
				in.putExtra("selectedList", photoList);
				in.putExtra("maxImg", maxImg);
				startActivityForResult(in, 1);
				overridePendingTransition(R.anim.up_in, R.anim.down_out);
				break;
			case R.id.tv_in_the_to_xiangji:
				dialog.dismiss();
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				startXiangJi();
				break;
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			}

		}
	}
	
	
	/**
	 *选择对话框  */
	private void showDialog() {
		// Builds a bottom-aligned dialog with camera, album and cancel buttons; both pick buttons
		// reset photoList before starting.
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		LayoutInflater factory = this.getLayoutInflater();
		final View dialogView = factory.inflate(R.layout.dialog_image, null);
		// 取消按钮
		Button bt_cancel = (Button) dialogView
				.findViewById(R.id.bt_cancel_dialog);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 拍照按钮
		TextView tv_camera = (TextView) dialogView.findViewById(R.id.tv_paizhao);
		tv_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				startXiangJi();
				dialog.dismiss();
			}
		});

		// 相册按钮
		TextView tv_album = (TextView) dialogView
				.findViewById(R.id.tv_xiangce);
		tv_album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				Intent in = new Intent(getApplicationContext(),
						AddImgFragmentActivity01.class);
				in.putExtra("selectedList", photoList);
				in.putExtra("maxImg", maxImg);
				startActivityForResult(in, 1);
				overridePendingTransition(R.anim.up_in, R.anim.down_out);
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		if (dialog.isShowing()) {
			WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
			// The width is set after show() so the dialog spans the full display width.
			wlp.width = getWindowManager().getDefaultDisplay().getWidth();
			dialog.getWindow().setAttributes(wlp);
		}
	}	
	
	/**
	 * 开启相机 */
	private void startXiangJi() {
		// Needs mounted external storage because the capture file is written there; otherwise a
		// toast reports that the device is not supported.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			MyApplication.fileUri=null;
			// The photo path is kept in the MyApplication.fileUri static field, because request 3
			// reads it back to find the captured file. Each shot gets a millisecond-timestamp name
			// under TALRANIX_images.
			MyApplication.fileUri = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/TALRANIX_images");
			if (!MyApplication.fileUri.exists()) {
				MyApplication.fileUri.mkdirs();
			}
			MyApplication.fileUri = new File(MyApplication.fileUri.getPath()
					+ "/" + String.valueOf(System.currentTimeMillis()) + ".jpeg");
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyApplication.fileUri));
			// The camera result comes back as request code 3, which reads the file from
			// MyApplication.fileUri.
			startActivityForResult(in, 3);
		} else {
			utils.showToast(getApplicationContext(), "该设备不支持");
		}
	}	
	
    /** 裁剪图片方法实现*/  
    public void startPhotoZoom(Uri inFile,Uri outFile) {  
        // Forces a square crop of at most 960x960; the result is delivered to onActivityResult
        // under Crop.REQUEST_CROP.
        Crop.of(inFile, outFile).asSquare().withMaxSize(960, 960).start(this);
    }	
	
	/**
	 * 显示所选图片并加入上传列表 */
	private void submitImage() {
		if (imageFile != null) {
			// 加载图片
			imageLoader.displayImage("file://" + imageFile, iv_upload_photo,
					myOptions);
			// Clearing first keeps imagePath to a single image, so a new pick replaces the earlier
			// one.
			imagePath.clear();
			imagePath.add(imageFile);
		}
	}	
}
