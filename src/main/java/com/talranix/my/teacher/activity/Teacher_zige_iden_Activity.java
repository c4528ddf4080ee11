/*
 * Runs the teacher qualification screen, which has four picture slots. Each slot is filled by
 * tapping it, choosing the camera or the gallery in a bottom dialog, cropping the picture to a
 * square and saving it as a JPEG in the app cache. The tapped slot number in clickType and the
 * slot-indexed imagePath list link each asynchronous result back to its slot. Submitting chains
 * three requests through the shared handler: a license request, a multi-file upload of the filled
 * slots, and a final call that sends each slot's returned server path as Logo1 to Logo4 with the
 * user id. On success it may set status fields on MyApplication to "0" and then closes the screen.
 */
package com.talranix.my.teacher.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.AddImgFragmentActivity01;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dialog.AddImageDialog;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.PostFileThread;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 教师资格认证
 *
 */
@SuppressWarnings("deprecation")
public class Teacher_zige_iden_Activity extends MyBaseFragmentActivity {

	/**
	 * Taken from the application in initView; only its "userId" entry is read, when the final
	 * submit request is built.
	 */
	private Map<String, String> userMap; // 用户信息
	@SuppressWarnings("unused") // 屏幕宽度
	private int width;

	/**
	 * Created in init and shown when submission starts. It is dismissed at the end of
	 * handlerMessage, except on the license path that starts the upload and returns early.
	 */
	private ProgressDialog pd;

	private DisplayImageOptions myOptions;

	/** 控件 **/
	private View view_status_bar; // 状态栏
	private View view_navigation_bar; // 底部栏

	private RelativeLayout rl_left; // 返回

	/**
	 * The four slot views; slot n shows the picture whose file sits at imagePath index n - 1.
	 */
	private ImageView iv_click_upload_01;
	private ImageView iv_click_upload_02;
	private ImageView iv_click_upload_03;
	private ImageView iv_click_upload_04;

	private TextView tv_submit; // 提交

	/**
	 * Taken from the license reply (what 32768). Both must be non-empty before the upload starts,
	 * and licenseID also goes into the upload URL.
	 */
	private String lockID;
	private String licenseID;
	/**
	 * Path of the JPEG most recently saved from a crop or camera-thumbnail result, or null when
	 * saving failed; submitImage reads it.
	 */
	private String imageFile;

	/**
	 * Cropped files by slot: entry i holds slot i + 1's file, or "" while the slot is empty, so
	 * picking the same slot again replaces its file.
	 */
	private ArrayList<String> imagePath; // 选择图片的路径
	/**
	 * Pictures picked in the gallery or taken with the camera, with entry 0 used as the crop
	 * source; it is created or cleared before each new pick.
	 */
	private ArrayList<Map<String, Object>> photoList; // 图片路径
	/**
	 * The server's item list as the upload returned it, before empty-slot padding; its size
	 * decides which status fields change after a successful submit.
	 */
	private ArrayList<Map<String, Object>> uploadedItems; // 批量上传返回的图片列表

	/**
	 * Passed to the gallery picker as "maxImg", so one picture is picked per slot.
	 */
	private final int maxImg = 1; // 最大数量---分开单张上传
	/**
	 * Slot being filled, 1 to 4, set when a slot is tapped; it stays 0 until then.
	 */
	private int clickType = 0;
	/** 控件 **/

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_left: // 返回
			// The scale animation is started on the back view and finish runs right after it.
			view.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		case R.id.tv_submit: // 提交
			// Counting "" entries tells whether any slot is filled. With ["", "", "", ""] the
			// count 4 equals the size and the toast shows; with a path only in slot 2 the count is
			// 3 and submission goes ahead.
			if (java.util.Collections.frequency(imagePath, "") == imagePath.size()) {
				utils.showToast(mContext, "请上传图片");
			} else {
				pd.setMessage("正在提交...");
				pd.show();

				// The first request fetches a license; its reply comes back on the handler as what
				// 32768, where the upload starts.
				String url = "AFU2012/PostFilesTS.aspx?DeviceToken="
						+ utils.getDeviceId(getApplicationContext())
						+ "&AppName=GXEducation";
				new GetDataThread(getApplicationContext(), url, handler, 32768,
						39320, 39320, false).start();
			}
			break;

		// 点击上传图片
		case R.id.iv_click_upload_01:
		case R.id.iv_click_upload_02:
		case R.id.iv_click_upload_03:
		case R.id.iv_click_upload_04:

			// The dialog's buttons act only after this click handler returns, so clickType set
			// below is already in place when a picture source is chosen.
			showDialog();

			if (view.getId() == R.id.iv_click_upload_01) { // 点击上传第1张照片
				clickType = 1;
			} else if (view.getId() == R.id.iv_click_upload_02) { // 点击上传第2张照片
				clickType = 2;
			} else if (view.getId() == R.id.iv_click_upload_03) { // 点击上传第3张照片
				clickType = 3;
			} else if (view.getId() == R.id.iv_click_upload_04) { // 点击上传第4张照片
				clickType = 4;
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in init, so a result that arrives after recreation still lands in the tapped
		// slot.
		outState.putInt("clickType", clickType);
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
		// Shared by the license and upload cases; the submit case keeps its own list.
		ArrayList<Map<String, Object>> resultList = null;

		switch (msg.what) {
		case 32768: // 获得licenseID

			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			// Only the first "result" entry is checked, and code "200" counts as success.
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if ((resultList != null) && (resultList.size() > 0)) {
				if ("200".equals(getParse().isNull(resultList.get(0).get(
						"code")))) {

					lockID = getParse().isNull(
							resultList.get(0).get("AppLockID"));

					licenseID = getParse().isNull(
							resultList.get(0).get("text"));

					// If either value is empty, control falls through to the break and the
					// progress dialog is dismissed with no message shown.
					if (lockID != null && lockID.length() > 0
							&& licenseID != null && licenseID.length() > 0) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("AppLockID", lockID);
						map.put("LicenseID", licenseID);
						// Only the filled slots are uploaded, in slot order.
						ArrayList<String> files = new ArrayList<String>(imagePath);
						// Removing "" from a copy leaves imagePath intact for the padding step in
						// the upload case: ["a", "", "c", ""] gives ["a", "c"].
						files.removeAll(java.util.Collections.singleton(""));

						// The upload reply arrives as what 18448.
						new PostFileThread("AFU2012/PostFilesTS.aspx?LicenseID="
								+ licenseID, map, files, 18448, 4608, -1,
								"image/jpeg", handler).start();
						// 上传进行中，保持进度框显示
						return;
					}

				}
			}
			break;
		case 18448: // 批量上传图片到服务器(然后重新请求一个接口传相关名称给后台)
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> uploadMapXML = (Map<String, Map<String, Object>>) msg.obj;

			resultList = Resolve.getInstance().getList(uploadMapXML, "result");

			ArrayList<Map<String, Object>> itemList = Resolve.getInstance()
					.getList(uploadMapXML, "item");

			if ((resultList != null) && (resultList.size() > 0)) {
				if ("200".equals(getParse().isNull(resultList.get(0).get(
						"code")))) { // 批量图片上传成功

					uploadedItems = itemList;
					// The upload returned one item per filled slot, in slot order. An empty item
					// goes in for each empty slot, so that item i belongs to slot i + 1.
					itemList = new ArrayList<Map<String, Object>>(itemList);
					// With imagePath ["a", "", "c", ""] and items [A, C]: index 1 is empty, so {}
					// goes in at 1, giving [A, {}, C]; index 3 is empty, so {} goes in at 3,
					// giving [A, {}, C, {}]. Inserting left to right keeps each earlier index
					// aligned before the next is checked.
					for (int i = 0; i < imagePath.size(); i++) {
						if (imagePath.get(i).isEmpty()) {
							itemList.add(i, new HashMap<String, Object>());
						}
					}
					
					String Logo1 = "";
					String Logo2 = "";
					String Logo3 = "";
					String Logo4 = "";

					// Item i goes to Logo(i+1), so each slot's file is sent under its own Logo
					// field and an empty slot sends an empty one.
					if (itemList.size() == 1) { // 一张图片
						Logo1 = getParse().isNull(
								itemList.get(0).get("SFilePath"));
					} else if (itemList.size() == 2) { // 二张图片
						Logo1 = getParse().isNull(
								itemList.get(0).get("SFilePath"));
						Logo2 = getParse().isNull(
								itemList.get(1).get("SFilePath"));
					} else if (itemList.size() == 3) { // 三张图片
						Logo1 = getParse().isNull(
								itemList.get(0).get("SFilePath"));
						Logo2 = getParse().isNull(
								itemList.get(1).get("SFilePath"));
						Logo3 = getParse().isNull(
								itemList.get(2).get("SFilePath"));
					} else if (itemList.size() == 4) { // 四张图片
						Logo1 = getParse().isNull(
								itemList.get(0).get("SFilePath"));
						Logo2 = getParse().isNull(
								itemList.get(1).get("SFilePath"));
						Logo3 = getParse().isNull(
								itemList.get(2).get("SFilePath"));
						Logo4 = getParse().isNull(
								itemList.get(3).get("SFilePath"));
					}

					// The user id comes from the userMap loaded in initView.
					String UserId = getParse().isNull(userMap.get("userId"));

					// 开始提交数据
					String url = String
							.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=TeacherSubmitQualifications&UserId=%s&Logo1=%s&Logo2=%s&Logo3=%s&Logo4=%s",
									UserId, Logo1, Logo2, Logo3, Logo4);

					// The submit reply arrives as what 4096.
					new GetDataThread(mContext, url, handler, 4096, 39321, 39320).start();
				} else {
					// The server's "msg" text is shown when the upload reply carries a code other
					// than "200".
					utils.showToast(getApplicationContext(),
							getParse().isNull(resultList.get(0).get("msg")));
				}
			} else {
				utils.showToast(getApplicationContext(), "批量上传图片失败!");
			}

			break;
		// Code passed to PostFileThread as its second message code; this case only prints an empty
		// line.
		case 4608:
			System.out.println();
			break;
		case 4096: // 提交
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> submitMapXML = (Map<String, Map<String, Object>>) msg.obj;

			ArrayList<Map<String, Object>> submitResultList = Resolve.getInstance()
					.getList(submitMapXML, "result");

			if ((submitResultList != null) && (submitResultList.size() > 0)) {
				if ("200".equals(getParse().isNull(submitResultList.get(0).get(
						"code")))) {
					utils.showToast(mContext, "提交成功");
					
					// 记得改状态值
					if(uploadedItems != null) { // 资质认证
						// With one uploaded picture only zizhiA becomes "0"; with two, teacherA
						// does too; with three or four neither field changes.
						if(uploadedItems.size() == 1) {
							
							MyApplication.zizhiA = "0";
							
						} else if(uploadedItems.size() == 2) {
							
							MyApplication.zizhiA = "0";
							MyApplication.teacherA = "0";
							
						}
					}
					
					// Closes only on success; on failure the screen stays open with its slots
					// filled.
					finish();

				} else {
					utils.showToast(mContext, "提交失败");
				}
			}

			break;
		default:
			break;
		}

		// Runs for every message except the license case that started the upload, which returns
		// early and so keeps the dialog up.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_zige_identification);

		// Four fixed entries, one per slot, each "" until filled; submitImage overwrites by index
		// and never changes the size.
		imagePath = new ArrayList<String>(java.util.Arrays.asList("", "", "", ""));
		// The slot being filled is kept when the screen is recreated while the camera, gallery
		// or crop screen is open.
		if (savedInstanceState != null) {
			clickType = savedInstanceState.getInt("clickType");
		}

		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void initView() {
		userMap = ((MyApplication) getApplication()).getUserMap();

		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);

		rl_left = (RelativeLayout) findViewById(R.id.rl_left);

		tv_submit = (TextView) findViewById(R.id.tv_submit);

		iv_click_upload_01 = (ImageView) findViewById(R.id.iv_click_upload_01);
		iv_click_upload_02 = (ImageView) findViewById(R.id.iv_click_upload_02);
		iv_click_upload_03 = (ImageView) findViewById(R.id.iv_click_upload_03);
		iv_click_upload_04 = (ImageView) findViewById(R.id.iv_click_upload_04);
	}

	@Override
	protected View getStatusBarView() {
		// Returns the view found in initView, or null if asked before initView runs.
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
		rl_left.setOnClickListener(this);

		tv_submit.setOnClickListener(this);

		iv_click_upload_01.setOnClickListener(this);
		iv_click_upload_02.setOnClickListener(this);
		iv_click_upload_03.setOnClickListener(this);
		iv_click_upload_04.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the slide-out animation and returns true, so the default
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the gallery picker started from the slot dialog; its "selectedList" extra
		// carries the picked entries.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				if (data.getExtras() != null) {
					photoList = (ArrayList<Map<String, Object>>) data.getSerializableExtra("selectedList"); // 获取选择图片的路径
				}
				// 开始裁剪
				if (photoList != null && photoList.size() > 0) {
					// The MD5 goes in before the extension's "." only, so /sd/a.jpg becomes
					// /sd/a<md5>.jpg and a dotted directory name stays as it is. The time-based
					// MD5 gives the crop output a name that differs from the source.
					String imagePath = getParse().isNull(
							photoList.get(0).get("imagePath"));
					// 调用裁剪
					imagePath = imagePath
							.replaceFirst("\\.(?=[^./]*$)",
									utils.MD5(String.valueOf(System
											.currentTimeMillis()))
											+ ".");
					// The source is the picked file and the destination the renamed path; the crop
					// screen replies with Crop.REQUEST_CROP.
					startPhotoZoom(Uri.fromFile(new File(getParse().isNull(
							photoList.get(0).get("imagePath")))), Uri
							.fromFile(new File(imagePath)));

				}

			}

		} else if(requestCode == 2) {
			// Request 2 reads a Bitmap from the "data" extra rather than a file, saves it as a
			// JPEG in the cache folder and places it through submitImage.
			if (resultCode == Activity.RESULT_OK) {
				File dir;
		        // Uses the external cache when storage is mounted and the internal cache
		        // otherwise, both with an "images_data" subfolder that is created if missing.
		        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		        	dir = new File(getExternalCacheDir().getPath()+"/images_data");
		        } else {
		        	dir = new File(getCacheDir().getPath()+"/images_data");
		        }
		        if(!dir.exists()) {
		        	dir.mkdirs();
		        }
		        
		        // The file name is the MD5 of the current time in milliseconds plus ".jpeg".
		        File file = new File(dir.getPath()+"/"+MyUtils.getInstance().MD5(String.valueOf(System.currentTimeMillis()))+".jpeg");
		        
		        Bundle extras = data.getExtras();  
                Bitmap photo = null;  
                if (extras != null) {  
                    photo = extras.getParcelable("data");  
                }  
                
                if(photo != null) {
                	 FileOutputStream fos = null;
 					 try {
 					      fos = new FileOutputStream(file.getPath());
 					      photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
 					      imageFile = file.getPath();
 					      photo.recycle();
 					 } catch (FileNotFoundException e) {
 					      // A failed save clears imageFile, so submitImage leaves the slot as it
 					      // was.
 					      utils.showToast(getApplicationContext(), "保存图片失败");
 					      imageFile = null;
 					 }
 				
 					submitImage();
                }
			}
			
		} else if(requestCode == Crop.REQUEST_CROP) {
			if(resultCode == Activity.RESULT_OK) {
				
				// Crop.getOutput gives back the destination URI that startPhotoZoom set.
				Uri resultUri = Crop.getOutput(data);
				
				File dir;
		        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		        	dir = new File(getExternalCacheDir().getPath()+"/images_data");
		        } else {
		        	dir = new File(getCacheDir().getPath()+"/images_data");
		        }
		        
		        if(!dir.exists()) {
		        	dir.mkdirs();
		        }
		        
		        File file = new File(dir.getPath()+"/"+MyUtils.getInstance().MD5(String.valueOf(System.currentTimeMillis()))+".jpeg");
		        
				// The cropped file is decoded and re-encoded at JPEG quality 100 into the cache
				// folder; if it cannot be decoded, nothing is placed.
				Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
				if(bitmap != null) {
					 FileOutputStream fos = null;
					 try {
					      fos = new FileOutputStream(file);
					      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					      imageFile = file.getPath();
					      bitmap.recycle();
					 } catch (FileNotFoundException e) {
					      utils.showToast(getApplicationContext(), "保存图片失败");
					      imageFile = null;
					 }
					
					submitImage();
				}
				
			}
		} else if (requestCode == 3) { // 点击相机
			// Request 3 is the camera capture. resultCode is not read, so the file named by
			// MyApplication.fileUri decides; it is decoded small only to check that a picture is
			// there.
			if (MyApplication.fileUri != null) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 16 keeps every 16th pixel in each direction, so a 4096x3072 photo
				// decodes as 256x192, which keeps this check cheap.
				options.inSampleSize = 16;
				Bitmap smallPic = BitmapFactory.decodeFile(
						MyApplication.fileUri.getPath(), options);
				// 防止里获取到的bitmap为空得情况就不上传图片了，直接返回。
				if (smallPic == null) {
					return;
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("isCheck", true);
				// The File object itself is stored here, unlike the gallery entries; the crop
				// source path is read back from this entry.
				map.put("imagePath", MyApplication.fileUri);
				// Both camera entry points create or clear photoList before calling startXiangJi;
				// a screen recreated meanwhile has none yet, so it is created here.
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				}
				// Inserted at index 0 so that it becomes the crop source.
				photoList.add(0, map);

				// 开始裁剪
				if (photoList != null && photoList.size() > 0) {
					String imagePath = getParse().isNull(
							photoList.get(0).get("imagePath"));
					// 调用裁剪
					imagePath = imagePath
							.replaceFirst("\\.(?=[^./]*$)",
									utils.MD5(String.valueOf(System
											.currentTimeMillis()))
											+ ".");
					startPhotoZoom(Uri.fromFile(new File(getParse().isNull(
							photoList.get(0).get("imagePath")))), Uri
							.fromFile(new File(imagePath)));

				}

			}
		}

	}

	/**
	 * 自定义提示对话框
	 */
	private void showDialog() {

		// Built anew on each slot tap from dialog_image, with camera, gallery and cancel actions.
		Dialog dialog = new Dialog(Teacher_zige_iden_Activity.this,
				R.style.Theme_dialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_image, null);

		Button bt_cancel_dialog = (Button) layout
				.findViewById(R.id.bt_cancel_dialog);
		bt_cancel_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tv_paizhao = (TextView) layout.findViewById(R.id.tv_paizhao);
		tv_paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera choice resets photoList before capture; the capture result then
				// inserts its entry at index 0.
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				
				startXiangJi();

				dialog.dismiss();
			}
		});

		TextView tv_xiangce = (TextView) layout.findViewById(R.id.tv_xiangce);
		tv_xiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				
				Intent gotoAddImgActivity01 = new Intent(getApplicationContext(),
						AddImgFragmentActivity01.class);
				// The empty list goes to the picker as the current selection, and the picker's
				// reply comes back as request 1.
				gotoAddImgActivity01.putExtra("selectedList", (Serializable) photoList);
				gotoAddImgActivity01.putExtra("maxImg", maxImg);
				startActivityForResult(gotoAddImgActivity01, 1);
				
				overridePendingTransition(R.anim.up_in, R.anim.down_out);

				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.setCancelable(true);
		// 对话框窗口动画
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.show();

		// The width is set after show to the display width, so the dialog spans the screen at the
		// bottom.
		if (dialog.isShowing()) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = getWindowManager().getDefaultDisplay().getWidth();
			dialog.getWindow().setAttributes(lp);
		}
	}
	
	// 启动相机拍照
	private void startXiangJi() {

		// Capture needs mounted external storage; the photo goes into a "TALRANIX_images" folder
		// there, created if missing, named by the current time in milliseconds.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			MyApplication.fileUri = null;

			MyApplication.fileUri = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/TALRANIX_images");

			if (!MyApplication.fileUri.exists()) {
				MyApplication.fileUri.mkdirs();
			}

			// Kept in the static MyApplication.fileUri because request 3 reads the path from there
			// instead of from the capture reply.
			MyApplication.fileUri = new File(MyApplication.fileUri.getPath()
					+ "/" + System.currentTimeMillis() + ".jpeg");

			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(MyApplication.fileUri));
			startActivityForResult(intent, 3);

		} else {
			utils.showToast(getApplicationContext(), "该设备不支持");
		}

	}

	public void startPhotoZoom(Uri picturePath, Uri cropPath) {
		// Crops to a square whose output is at most 640 wide and 960 high; the crop screen replies
		// with Crop.REQUEST_CROP.
		Crop.of(picturePath, cropPath).asSquare().withMaxSize(640, 960).start(this);
	}

	/**
	 * This shows the saved file in the slot chosen by clickType and queues it for upload in that
	 * slot's place. clickType is 1 to 4 here: a slot was tapped before any picture came back.
	 */
	private void submitImage() {
		// A null imageFile, left by a failed save, leaves the slot and its view unchanged.
		if (imageFile != null) {
			
			if(clickType == 1) {
				imageLoader.displayImage("file://" + imageFile, iv_click_upload_01, myOptions);
			} else if(clickType == 2) {
				imageLoader.displayImage("file://" + imageFile, iv_click_upload_02, myOptions);
			} else if(clickType == 3) {
				imageLoader.displayImage("file://" + imageFile, iv_click_upload_03, myOptions);
			} else if(clickType == 4) {
				imageLoader.displayImage("file://" + imageFile, iv_click_upload_04, myOptions);
			}
			
			// 添加到imagePath等待上传
			imagePath.set(clickType - 1, imageFile);
			
		}
	}

	/**
	 * 自定义监听器
	 */
	class MyOnDialogClickListener implements AddImageDialog.OnDialogClickListener {
		/**
		 * Offers the same gallery and camera actions as showDialog, keyed on AddImageDialog view
		 * ids, and each named branch dismisses the dialog first.
		 */
		@Override
		public void dialogClick(Dialog dialog, View v) {

			switch (v.getId()) { // 调用的弹窗
			case R.id.tv_in_the_to_xiangce: // 相册
				dialog.dismiss();

				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				
				Intent gotoAddImgActivity01 = new Intent(getApplicationContext(),
						AddImgFragmentActivity01.class);
				gotoAddImgActivity01.putExtra("selectedList", (Serializable) photoList);
				gotoAddImgActivity01.putExtra("maxImg", maxImg);
				startActivityForResult(gotoAddImgActivity01, 1);
				
				overridePendingTransition(R.anim.up_in, R.anim.down_out);

				break;
			case R.id.tv_in_the_to_xiangji: // 拍照
				dialog.dismiss();

				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}

				startXiangJi();

				break;
			case R.id.tv_cancel: // 取消
				dialog.dismiss();
				break;
			default:
				break;
			}

		}
	}

}
