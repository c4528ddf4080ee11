/*
 * Collects a name, an email and three cropped photos, then submits them for real-name
 * authentication through a chain of three network requests. Each photo slot is filled from a
 * bottom dialog that opens the camera or a gallery picker. The chosen picture goes through a
 * square crop, is re-saved as JPEG in the cache and is stored in imagePath at index clickType - 1.
 * Submitting first asks the server for a license. handlerMessage then uploads the three files
 * under that license and sends the returned server paths with the user fields, with each reply's
 * what-code choosing the next step. The progress dialog opened on submit stays up while the
 * license reply starts the upload; handlerMessage closes it after any other reply.
 */
package com.talranix.my.student.activity;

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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.AddImgFragmentActivity01;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dialog.AddImageDialog;
import com.talranix.education.R;
import com.talranix.my.teacher.activity.Teacher_zige_iden_Activity;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.PostFileThread;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 
 * 实名认证
*/

public class RealNameIActivity extends MyBaseFragmentActivity {

	private View view_status_bar;
	private View view_navigation_bar;
	private RelativeLayout rl_left;
	private EditText et_name;
	private EditText et_email;
	
	private ImageView iv_phone1, iv_phone2, iv_phone3;
	private RelativeLayout rl_click_upload_01, rl_click_upload_02, rl_click_upload_03;
	private TextView tv_submit;
	
	/**
	 * Logged-in user's fields, taken from the application in initView; only userId is read, for
	 * the final submit.
	 */
	private Map<String, String> userMap;
	/**
	 * Shown by submit and closed in onClick or handlerMessage, so it spans the license request and
	 * the upload.
	 */
	private ProgressDialog pd;
	private int width;
	private DisplayImageOptions myOptions;
	
	/**
	 * Path of the last cropped JPEG saved to the cache, or null when that save failed; submitImage
	 * copies it into the current slot.
	 */
	private String imageFile;
	/**
	 * Holds three slots, one per photo, each "" until filled; the upload sends this list, and the
	 * server paths read back from items 0 to 2 become Logo1 to Logo3.
	 */
	private ArrayList<String> imagePath;
	
	/**
	 * Holds the pick results; choosing camera or album clears it first, and onActivityResult crops
	 * only entry 0.
	 */
	private ArrayList<Map<String,Object>> photoList;
	private final int maxImg = 1;
	
	/**
	 * Slot being filled, 1 to 3, set by the three upload buttons; it stays 0 until one is tapped.
	 */
	private int clickType = 0;
	
	/**
	 * Both come from the 0x8000 reply (AppLockID and text) and are sent as fields of the file
	 * upload, whose URL also carries licenseID.
	 */
	private String lockID;
	private String licenseID;
	/**
	 * Read from the isHome intent extra; when true, a successful submit also opens
	 * Teacher_zige_iden_Activity before this screen finishes.
	 */
	private boolean isHome = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		case R.id.tv_submit:
			// Only an empty name is refused; a name made of spaces passes this check.
			if(et_name.getText().toString() == null || et_name.getText().toString().equals("")) {
				utils.showToast(mContext, "请输入姓名");
				return;
			}
			if(!MyUtils.emailValidation(et_email.getText().toString())) {
				utils.showToast(mContext, "邮箱格式输入错误");
				return;
			}
			// Each slot keeps one path, so a slot picked again replaces its photo and an empty
			// slot stays "".
			if(imagePath.contains("")) {
				utils.showToast(mContext, "图片上传不完整");
				return;
			}
			pd.setMessage("正在提交...");
			pd.show();
			// The first request carries only the device token and app name; the license it returns
			// keys the file upload.
			String url = "AFU2012/PostFilesTS.aspx?" + "DeviceToken=" + utils.getDeviceId(getApplicationContext()) + "&AppName=GXEducation";
			// 32 * 1024 equals 0x8000, the what-code whose case in handlerMessage reads the
			// license reply.
			new GetDataThread(getApplicationContext(), url, handler, 32 * 1024, 0x9998, 0x9998, false).start();
			// Returns so that the dismiss below leaves the dialog up until the replies close it.
			return;
		case R.id.rl_click_upload_01:
			// showDialog returns as soon as the dialog is shown, so clickType is set before any
			// pick can return, and submitImage reads it to choose the slot.
			showDialog();
			clickType = 1;
			break;
		case R.id.rl_click_upload_02:
			showDialog();
			clickType = 2;
			break;
		case R.id.rl_click_upload_03:
			showDialog();
			clickType = 3;
			break;
		default:
			break;
		}
		// Closes the dialog after every tap except submit, which has already returned.
		if(pd != null) { pd.dismiss(); }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		// Runs each step of the submit chain by what-code: 0x8000 is the license reply, 0x4810 the
		// upload reply, 0x1000 the final submit reply and 0x1200 an upload failure.
		switch (msg.what) {
		case 0x8000:
				@SuppressWarnings("unchecked")
				Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
				if(resultList != null && resultList.size() > 0) {
					// The chain goes on only with code 200 and a non-empty AppLockID and text;
					// otherwise break reaches the dismiss at the end and the chain stops without a
					// message.
					if("200".equals(getParse().isNull(resultList.get(0).get("code")))) {						
						lockID = getParse().isNull(resultList.get(0).get("AppLockID"));
						licenseID = getParse().isNull(resultList.get(0).get("text"));
						if(lockID != null && lockID.length() > 0 && 
								licenseID != null && licenseID.length() > 0) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("AppLockID", lockID);
							map.put("LicenseID", licenseID);
							// Posts the three imagePath files as image/jpeg with the lock and
							// license fields, passing 0x4810 and 0x1200, the codes handled below.
							PostFileThread pThread = new PostFileThread("AFU2012/PostFilesTS.aspx?LicenseID="+licenseID, map, imagePath, 0x4810, 0x1200, -1, "image/jpeg", handler);
							pThread.start();
							// Returning skips the final dismiss, so the progress dialog stays up
							// during the upload.
							return;
						}
					}
				}
			break;
		case 0x4810:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> uploadMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> uploadResultList = Resolve.getInstance().getList(uploadMapXML, "result");
			ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(uploadMapXML, "item");
			if(uploadResultList != null && uploadResultList.size() > 0) {
				if("200".equals(getParse().isNull(uploadResultList.get(0).get("code")))) {
					// Items 0 to 2 of the reply are taken as the server paths for Logo1, Logo2 and
					// Logo3.
					String filePath1 = getParse().isNull(itemList.get(0).get("SFilePath"));
					String filePath2 = getParse().isNull(itemList.get(1).get("SFilePath"));
					String filePath3 = getParse().isNull(itemList.get(2).get("SFilePath"));
					
					String userId = getParse().isNull(userMap.get("userId"));
					String name = et_name.getText().toString(); 
					String email = et_email.getText().toString();
					// Name and email go into the query string, so they are URL-encoded; Chinese
					// characters, for example, become %-escaped UTF-8 bytes.
					try {
						name = URLEncoder.encode(name, "UTF-8");
						email = URLEncoder.encode(email, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String uri;
					// Role is "1" when MyApplication.isTeach is set and "2" otherwise; the rest of
					// the URL is the same.
					if(MyApplication.isTeach) {
						uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitRealnameAuthentication&Role=%s&UserId=%s&Name=%s&Email=%s&Logo1=%s&Logo2=%s&Logo3=%s", 
								"1", userId, name, email, filePath1, filePath2, filePath3);
					} else {
						uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitRealnameAuthentication&Role=%s&UserId=%s&Name=%s&Email=%s&Logo1=%s&Logo2=%s&Logo3=%s", 
								"2", userId, name, email, filePath1, filePath2, filePath3);
					}
					// The final submit passes 0x1000, whose case below shows the result and
					// finishes on code 200.
					new GetDataThread(mContext, uri, handler, 0x1000, 0x9999, 0x9998).start();
					
				} else {
					utils.showToast(getApplicationContext(), getParse().isNull(uploadResultList.get(0).get("msg")));
				}
				
			} else {
				utils.showToast(getApplicationContext(), "批量上传图片失败!");
			}
			break;
		case 0x1000:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> submitMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> submitResultList = Resolve.getInstance().getList(submitMapXML, "result");
			if(submitResultList != null && submitResultList.size() > 0) {
				if("200".equals(getParse().isNull(submitResultList.get(0).get("code")))) {
					utils.showToast(mContext, "提交成功");
					MyApplication.realnameA = "0";
					if(isHome) {
						Intent zigeIntent = new Intent(mContext, Teacher_zige_iden_Activity.class);
						startActivity(zigeIntent);
					}
					finish();
				} else {
					utils.showToast(mContext, getParse().isNull(submitResultList.get(0).get("msg")));
				}
			}
			break;
		case 0x1200:
			utils.showToast(getApplicationContext(), "上传图片失败");
			break;
		default:
			break;
		}
		
		// Every case that does not return ends here, so the dialog closes after any reply except a
		// license reply that started the upload, including codes with no case such as 0x9998 and
		// 0x9999.
		if(pd.isShowing()) { pd.dismiss(); }
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_real_name);
		// imagePath must hold exactly three entries before submitImage sets a slot or submit looks
		// for "".
		imagePath = new ArrayList<String>(java.util.Arrays.asList("", "", ""));
		// The slot being filled is kept when the screen is recreated while the camera, gallery
		// or crop screen is open.
		if(savedInstanceState != null) {
			clickType = savedInstanceState.getInt("clickType");
		}
		
		isHome = getIntent().getBooleanExtra("isHome", false);
		
		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void initView() {
		userMap = ((MyApplication) getApplication()).getUserMap();
		
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		et_name = (EditText) findViewById(R.id.et_name);
		et_email = (EditText) findViewById(R.id.et_email);
		iv_phone1 = (ImageView) findViewById(R.id.iv_phone1);
		iv_phone2 = (ImageView) findViewById(R.id.iv_phone2);
		iv_phone3 = (ImageView) findViewById(R.id.iv_phone3);
		rl_click_upload_01 = (RelativeLayout) findViewById(R.id.rl_click_upload_01);
		rl_click_upload_02 = (RelativeLayout) findViewById(R.id.rl_click_upload_02);
		rl_click_upload_03 = (RelativeLayout) findViewById(R.id.rl_click_upload_03);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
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
		et_name.setText("");
		et_email.setText("");
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		iv_phone1.setOnClickListener(this);
		iv_phone2.setOnClickListener(this);
		iv_phone3.setOnClickListener(this);
		rl_click_upload_01.setOnClickListener(this);
		rl_click_upload_02.setOnClickListener(this);
		rl_click_upload_03.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the left_in/right_out transition, while the rl_left button finishes
		// without it.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 is the gallery picker, 3 the camera and Crop.REQUEST_CROP the crop of either;
		// both pick paths lead to startPhotoZoom, and the crop result is saved and placed in the
		// current slot.
		super.onActivityResult(requestCode, resultCode, intent);
		// 相册
		if(requestCode == 1) {
			// Cancelled picks are ignored.
			if(resultCode == RESULT_OK) {
				if(intent.getExtras() != null) {
					// The picker returns the chosen entries in selectedList, and only entry 0 is
					// cropped.
					photoList = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("selectedList");
					if(photoList != null && photoList.size() > 0) {
						// The hash goes in before the extension's dot only, so a dotted folder
						// name is kept. For example, "/a/b.jpg" becomes "/a/b<md5>.jpg", so the
						// cropped copy never overwrites the source.
						String outFile = getParse().isNull(photoList.get(0).get("imagePath")).replaceFirst("\\.(?=[^./]*$)", utils.MD5(String.valueOf(System.currentTimeMillis()))+".");
						startPhotoZoom(Uri.fromFile(new File(getParse().isNull(photoList.get(0).get("imagePath")))), Uri.fromFile(new File(outFile)));
					}
				}
			}
		}
		else if(requestCode == 2) {
			if(resultCode == RESULT_OK) {
				// 判断是否有SD卡
				File file;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(getExternalCacheDir().getPath()+"/images_data");
				} else {
					file = new File(getCacheDir().getPath()+"/images_data");
				}
				if(!file.exists()) file.mkdirs();
				// 定义文件路径
				File jpegFile = new File(file.getPath()+"/"+MyUtils.getInstance().MD5(String.valueOf(System.currentTimeMillis()))+".jpeg");
				Bundle bundle = intent.getExtras();
				Bitmap bitmap = null;
				if(bundle != null) {
					bitmap = bundle.getParcelable("data");
				}
				if(bitmap != null) {
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(jpegFile.getPath());
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						imageFile = jpegFile.getPath();
						bitmap.recycle();
					} catch (FileNotFoundException e) {
						utils.showToast(getApplicationContext(), "保存图片失败");
						imageFile = null;
					}
					submitImage();
				}
			}
		}
		// 裁剪图片
		else if(requestCode == Crop.REQUEST_CROP) {
			if(resultCode == RESULT_OK) {
				FileOutputStream fos;
				// 判断是否有SD卡
				File file;
				// The re-saved copy goes to images_data under the external cache when storage is
				// mounted, otherwise under the internal cache.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(getExternalCacheDir().getPath()+"/images_data");
				} else {
					file = new File(getCacheDir().getPath()+"/images_data");
				}
				if(!file.exists()) file.mkdirs();
				
				// 定义文件路径
				File jpegFile = new File(file.getPath()+"/"+MyUtils.getInstance().MD5(String.valueOf(System.currentTimeMillis()))+".jpeg");
				Uri uri = Crop.getOutput(intent);
				// The cropped file is decoded and re-saved at JPEG quality 100; if decoding gives
				// null, nothing changes and the slot keeps its earlier photo.
				Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
				if(bitmap != null) {
					try {
						fos = new FileOutputStream(jpegFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						imageFile = jpegFile.getPath();
						bitmap.recycle();
					} catch (FileNotFoundException e) {
						utils.showToast(getApplicationContext(), "保存图片失败");
						imageFile = null;
					}
					// submitImage runs even after a failed save, but it does nothing when
					// imageFile is null, so the slot is left as it was.
					submitImage();
				}
			}
		}
		// 相机
		else if(requestCode == 3) {
			// resultCode is not checked here; the path comes from the static MyApplication.fileUri
			// set by startXiangJi, and the decode below tells whether the camera wrote a readable
			// picture.
			if (MyApplication.fileUri != null) {
				BitmapFactory.Options op = new BitmapFactory.Options();
				// Decodes at 1/16 per side only to test that the file is an image; a 4096 by 3072
				// photo decodes as 256 by 192, and the bitmap is not used further.
				op.inSampleSize = 16;
				Bitmap bm = BitmapFactory.decodeFile(MyApplication.fileUri.getPath(), op);
				if(bm != null) {
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("isCheck", true);
					map.put("imagePath", MyApplication.fileUri);
					// photoList was created or cleared when the camera option was chosen, so the
					// captured photo becomes the only entry.
					// A screen recreated meanwhile has none yet, so it is created here.
					if(photoList == null) {
						photoList = new ArrayList<Map<String,Object>>();
					}
					photoList.add(0, map);
					if(photoList != null && photoList.size() > 0) {
						// Uses the same dot insertion as the gallery branch, so the crop is
						// written next to the camera file under a new name.
						String outFile = getParse().isNull(photoList.get(0).get("imagePath")).replaceFirst("\\.(?=[^./]*$)", utils.MD5(String.valueOf(System.currentTimeMillis()))+".");
						startPhotoZoom(Uri.fromFile(new File(getParse().isNull(photoList.get(0).get("imagePath")))), Uri.fromFile(new File(outFile)));
					}
				}
			}
		}
	}
	
	/**
	 * 底部弹框
	 */
	private void showDialog() {
		// Shows the camera and album options in a dialog at the bottom; both clear photoList
		// before starting, and cancel only closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_image, null);
		Button cancel = (Button) dialogView.findViewById(R.id.bt_cancel_dialog);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView cameraButton = (TextView) dialogView.findViewById(R.id.tv_paizhao);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(photoList == null) {
					photoList = new ArrayList<Map<String,Object>>();
				} else {
					photoList.clear();
				}
				startXiangJi();
				dialog.dismiss();
			}
		});
		TextView albumButton = (TextView) dialogView.findViewById(R.id.tv_xiangce);
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(photoList == null) {
					photoList = new ArrayList<Map<String,Object>>();
				} else {
					photoList.clear();
				}
				Intent in = new Intent(getApplicationContext(), AddImgFragmentActivity01.class);
				// The cleared list goes to the picker under selectedList, and its result returns
				// to onActivityResult as request 1.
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
		
		// Sets the window to the display width after show, so the dialog spans the screen.
		if(dialog.isShowing()){
			WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
			wlp.width = getWindowManager().getDefaultDisplay().getWidth();
			dialog.getWindow().setAttributes(wlp);
		}
	}
	
	/**
	 * 启动相机
	 */
	private void startXiangJi() {
		// Runs only with mounted external storage because the photo file is created there;
		// otherwise a toast says the device is not supported.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			MyApplication.fileUri = null;
			MyApplication.fileUri = new File(Environment.getExternalStorageDirectory().getPath()+"/TALRANIX_images");
			if(!MyApplication.fileUri.exists()) {
				MyApplication.fileUri.mkdirs();
			}
			// The file name is the current millisecond, placed under TALRANIX_images on external
			// storage.
			MyApplication.fileUri = new File(MyApplication.fileUri.getPath()+"/"+System.currentTimeMillis()+".jpeg");
			// 选择照相
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The path is kept in the static MyApplication.fileUri, so request 3 in
			// onActivityResult can read it back, even from a recreated activity.
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyApplication.fileUri));
			startActivityForResult(in, 3);
		} else {
			utils.showToast(getApplicationContext(), "该设备不支持");
		}
	}

	/**
	 * 图片裁剪
	 */
	public void startPhotoZoom(Uri uri, Uri outUri) {
		// Opens the crop screen with a square frame capped at 640 wide and 960 high, so a square
		// output is at most 640 by 640; the result returns as Crop.REQUEST_CROP with outUri as its
		// output.
		Crop.of(uri, outUri).asSquare().withMaxSize(640, 960).start(RealNameIActivity.this);
	}
	
	/**
	 * Needs clickType 1 to 3, which picks both the preview ImageView and the index clickType - 1;
	 * clickType 0 would give index -1, which ArrayList.set rejects.
	 */
	private void submitImage() {
		if(imageFile != null) {
			if(clickType == 1) {
				imageLoader.displayImage("file://" + imageFile, iv_phone1, myOptions);
			} else if(clickType == 2) {
				imageLoader.displayImage("file://" + imageFile, iv_phone2, myOptions);
			} else if(clickType == 3) {
				imageLoader.displayImage("file://" + imageFile, iv_phone3, myOptions);
			}
			// Paths are kept in slot order, and this list is what the upload sends.
			imagePath.set(clickType - 1, imageFile);
		}	
	}
	
	/**
	 * 自定义的Dialog点击事件
	 */
	class MyOnDialogClickListener implements AddImageDialog.OnDialogClickListener{
		@Override
		public void dialogClick(Dialog dialog, View v) {
			// Handles an AddImageDialog the same way as showDialog's buttons: album and camera
			// clear photoList, then open the picker as request 1 or start the camera, and cancel
			// only closes the dialog.
			switch (v.getId()) {
			case R.id.tv_in_the_to_xiangce:
				dialog.dismiss();
				if(photoList == null) {
					photoList = new ArrayList<Map<String,Object>>();
				} else {
					photoList.clear();
				}
				Intent in = new Intent(getApplicationContext(), AddImgFragmentActivity01.class);
				in.putExtra("selectedList", photoList);
				in.putExtra("maxImg", maxImg);
				startActivityForResult(in, 1);
				overridePendingTransition(R.anim.up_in, R.anim.down_out);
				break;
			case R.id.tv_in_the_to_xiangji:
				dialog.dismiss();
				if(photoList == null) {
					photoList = new ArrayList<Map<String,Object>>();
				} else {
					photoList.clear();
				}
				startXiangJi();
				break;
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

}
