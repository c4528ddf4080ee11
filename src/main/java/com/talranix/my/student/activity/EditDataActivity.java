package com.talranix.my.student.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.talranix.activity.AddImgFragmentActivity01;
import com.talranix.activity.SearchPositionActivity;
import com.talranix.activity.ViewImgFragmentActivity01;
import com.talranix.adapter.ItemINeedTouGaoAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.bean.PositionBean;
import com.talranix.camera.CameraActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.my.activity.MyChooseSchoolActivity;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.PostDataThread;
import com.talranix.thread.PostFileThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.talranix.utils.TakePhotoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soundcloud.android.crop.Crop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的--个人基本资料
 */
public class EditDataActivity extends MyBaseFragmentActivity implements
		OnItemClickListener, View.OnTouchListener {

	private View view_status_bar;
	private View view_navigation_bar;

	private RelativeLayout rl_left;// 返回按钮
	private RelativeLayout rl_right;// 提交按钮
	private EditText et_name;// 名字
	private EditText et_age;// 年龄
	private EditText et_phonenum;// 电话

	private TextView et_address;// 常住地址
	private EditText et_sign;// 个性签名
	private RelativeLayout rl_school;// 所在学校
	private TextView tv_school;// 所在学校
	private GridView gv_photo;// 照片
	private RadioGroup rg_sex;// 性别选择
	private RadioButton rb_man;// 男
	private RadioButton rb_woman;// 女
	private RelativeLayout rl_head_store;// 头像按钮
	private ImageView iv_head_store;// 头像
	private RelativeLayout rl_touxiang_fangda;// 头像放大
	private ImageView iv_touxiang_fangda;// 头像放大

	/**
	 * Created once in setAdapterImg and then reused; taps on grid items come back through
	 * itemClick.
	 */
	private ItemINeedTouGaoAdapter iNeedTouGaoAdapter;

	/**
	 * Rows from the last base-info reply; only the first row fills the form.
	 */
	ArrayList<Map<String, Object>> itemtList;

	/**
	 * Grid entries held as maps. One entry has "isAdd" and is the add tile; the others carry
	 * "imagePath" (a remote URL or a local path), "isVideo" and, for server photos, "photoId".
	 * init seeds the list with the add tile, so a size of 1 means there are no photos.
	 */
	private ArrayList<Map<String, Object>> photoList;// 图片

	/**
	 * Local files to upload, rebuilt by the worker thread in uploadimgList with the head image
	 * last. Message 18832 reads it on the main thread.
	 */
	private ArrayList<String> imagePath;// 请求上传

	private Map<String, Object> user;// 用户登录的信息

	private TakePhotoHelper photoHelper;

	/**
	 * Side of one grid cell: the screen width minus 15dp, split into four columns. For example,
	 * 1080px at density 3 gives (1080 - 45) / 4 = 258px.
	 */
	private int viewWidth;// 每一个视图的宽度
	private int width;// 屏幕的宽度
	private ProgressDialog pd;
	/**
	 * Sent as School when saving. It stays empty unless a school is picked on this screen, because
	 * the loaded school only fills tv_school.
	 */
	private String mchooseSchoolId = "";// 选择的学校id

	/**
	 * Filled from the token reply (message 32768). uploadimgList starts only when both are
	 * non-empty, and message 18832 sends both along with the files.
	 */
	private String lockID = "";
	private String licenseID = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), 
					R.anim.my_scale_d1));
			finish();
			break;
		case R.id.rl_right:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.my_scale_d1));
			// The address is the only required field; without it nothing is sent and no progress
			// dialog appears.
			String address = getParse().isNull(et_address.getText());
			if (address.isEmpty()) {
				utils.showToast(mContext, "常住地址必填"); 
				return;
			}
			pd.setMessage("正在提交...");
			pd.show();

			// While photoList has fewer than eight entries it keeps the add tile, so a size of 1
			// means the grid holds no photos. If the head tag is also empty or remote, nothing
			// needs uploading and the base info is saved at once. Otherwise an upload token is
			// requested first.
			int files = photoList.size();
			if (files == 1) {// 没有上传图片
				String headImg = (String) iv_head_store.getTag();
				boolean ishttp = false;
				if (!TextUtils.isEmpty(headImg)
						&& !headImg.startsWith("http://")) {
					ishttp = true;
				}

				if (photoList.size() == 1 && !ishttp) {
					updataUserInfoThread();
					return;
				}

			}

			// The token reply is handled as message 32768 in handlerMessage, which then goes on to
			// uploadimgList.
			String url = "AFU2012/PostFilesTS.aspx?DeviceToken="
					+ utils.getDeviceId(getApplicationContext())
					+ "&AppName=GXEducation";
			new GetDataThread(mContext, url, handler, 32768,
					39320, 39320, false).start();

			break;
		case R.id.iv_head_store:
			rl_touxiang_fangda.setVisibility(View.VISIBLE);
			String path = getParse().isNull(iv_head_store.getTag());
			if (!TextUtils.isEmpty(path)) {
				if (!path.startsWith("http://")) {
					path = "file://" + path;
				}
				imageLoader.displayImage(path, iv_touxiang_fangda, options);
			} else {
				iv_touxiang_fangda.setImageResource(R.drawable.errorimg);
			}

			rl_touxiang_fangda.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_alpha_0_1_200));

			break;

		case R.id.rl_head_store:
			// The picked or cropped image comes back through the listener set in initEvent.
			photoHelper.showPopup(v);
			break;

		case R.id.rl_school:
			Intent schoolIntent = new Intent(getApplicationContext(),
					MyChooseSchoolActivity.class);
			// onActivityResult reads request code 1 to fill in the school id and name.
			startActivityForResult(schoolIntent, 1);
			break;

		case R.id.et_address:
			// Request code 0 returns a PositionBean, and its coordinates are kept as this view's
			// tag.
			showItemActivityForResult(SearchPositionActivity.class, 0);
			break;

		case R.id.rl_touxiang_fangda:

			rl_touxiang_fangda.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_alpha_1_0_200));
			rl_touxiang_fangda.setVisibility(View.GONE);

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

	@SuppressWarnings("unchecked")
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// On code "200" the form is filled from the first item. Sex "1" or "2" checks the matching
		// button; any other value checks male.
		case 0:
			// 获取个人基本信息
			Map<String, Map<String, Object>> infoMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> infoResultList = Resolve.getInstance()
					.getList(infoMapXML, "result");
			if (infoResultList != null && infoResultList.size() > 0) {
				String infoCode = getParse().isNull(
						infoResultList.get(0).get("code"));
				if (infoCode.equals("200")) {
					itemtList = Resolve.getInstance().getList(infoMapXML, "item");
					if (itemtList != null && itemtList.size() > 0) {
						et_name.setText(getParse().isNull(
								itemtList.get(0).get("Name")));
						//性别
						String sex = getParse().isNull(
								itemtList.get(0).get("Sex"));
						if (sex.equals("1")) {
							rb_man.setChecked(true);
						} else if (sex.equals("2")) {
							rb_woman.setChecked(true);
						} else {
							//默认的选择男
							rb_man.setChecked(true);
						}
						//年龄
						et_age.setText(getParse().isNull(
								itemtList.get(0).get("Age")));
						//电话号码
						et_phonenum.setText(getParse().isNull(
								itemtList.get(0).get("Telephone")));
						//学校
						tv_school.setText(getParse().isNull(
								itemtList.get(0).get("School")));
						//自我介绍
						et_sign.setText(getParse().isNull(
								itemtList.get(0).get("Signature")));

						et_address.setText(getParse().isNull(
								itemtList.get(0).get("Address")));

						// 加载图片
						String imgUrl = getParse().isNull(
								itemtList.get(0).get("Logo"));

						DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.waitnet)
								.showImageForEmptyUri(R.drawable.sorry)
								.showImageOnFail(R.drawable.default_logo_img)
								.cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();

						user = ((MyApplication) getApplication()).getCurrentUser();
						if (user != null) {
							if (!imgUrl.startsWith("http://")) {
								imgUrl = "http://www.media-host.example/" + imgUrl;
							}
							imageLoader.displayImage(imgUrl, iv_head_store,
									myOptions);
							iv_head_store.setTag(imgUrl);
						}
					}
				}
			}

			break;
		// Replaces photoList with the server photos and skips rows whose Photo is empty. A name
		// ending in jpeg, jpg or png is treated as an image and anything else as a video. The
		// clear drops the add tile, and setGVData puts it back.
		case 1:
			// 获取相册信息
			Map<String, Map<String, Object>> photoMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> maps = Resolve.getInstance()
					.getList(photoMapXML, "list", "item");

			ArrayList<Map<String, Object>> mArrayList = Parse.getInstance()
					.parseList(maps.get(0).get("subList"));

			if (mArrayList != null && mArrayList.size() > 0) {
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				} else {
					photoList.clear();
				}
				for (int i = 0; i < mArrayList.size(); i++) {
					Map<String, Object> map = mArrayList.get(i);
					String filePath = getParse().isNull(map.get("Photo"));
					Map<String, Object> itemMap = new HashMap<String, Object>();
					if (!TextUtils.isEmpty(filePath)) {
						if (filePath.endsWith("jpeg")
								|| filePath.endsWith("jpg")
								|| filePath.endsWith("png")) {
							itemMap.put("isVideo", false);
						} else {
							itemMap.put("isVideo", true);
						}
						itemMap.put("imagePath", "http://www.media-host.example/"
								+ filePath);
						itemMap.put("photoId",
								getParse().isNull(map.get("PhotoId")));
						photoList.add(itemMap);
					}
				}

				setGVData(photoList);
			}

			break;
		// Reply to a delete sent from itemClick; the entry was already removed from the grid
		// there.
		case 2:
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance()
					.getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				String code = getParse().isNull(resultList.get(0).get("code"));
				if (code.equals("200")) {

				}
			}
			break;

		// 开始上传文件了
		case 18832:
			// The worker thread has finished preparing files. An empty list means every grid entry
			// is remote and the head image is unchanged, so the base info is saved directly.
			// Otherwise the files are posted with the token values; the reply is message 18448 on
			// success and 4608 on failure.
			if (imagePath.size() == 0) {// 没有文件
				updataUserInfoThread();
			} else {
				pd.setMessage("开始上传...");
				pd.setCancelable(false);
				pd.show();
				Map<String, String> map = new HashMap<String, String>();
				map.put("AppLockID", lockID);
				map.put("LicenseID", licenseID);
				PostFileThread postThread = new PostFileThread(
						"AFU2012/PostFilesTS.aspx?LicenseID=" + licenseID ,map,
						imagePath, 18448, 4608,
						-1, "image/jpeg", handler);
				postThread.start();
			}
			break;

		// 上传文件失败
		case 18841:
		// The worker thread posts 18841 when scaling or saving a file fails. In either case the
		// submit ends here.
		case 4608:
			utils.showToast(getApplicationContext(), "上传失败");
			if (pd.isShowing()) {
				pd.dismiss();
			}
			break;

		// 请求token的时候很成功,开始上传文件
		case 32768:
			// With code "200" and both ids present, file preparation starts and this case returns.
			// A non-200 code shows the server message and stops. If the result list is missing, or
			// either id is empty, control falls through and this same reply is read as an upload
			// result below.
			Map<String, Map<String, Object>> tokenMapXML = (Map<String,Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> tokenResultList = Resolve.getInstance()
					.getList(tokenMapXML, "result");
			if (tokenResultList != null && tokenResultList.size() > 0){
				String tokenCode = getParse().isNull(tokenResultList.get(0).get("code"));
				if(tokenCode.equals("200")){ //获取token的返回值
					lockID = getParse().isNull(tokenResultList.get(0).get("AppLockID"));
					licenseID = getParse().isNull(tokenResultList.get(0).get("text"));
					// 准备并上传文件
					if(lockID != null && lockID.length() > 0 && licenseID != null && licenseID.length() > 0){
						uploadimgList();
						return;
					}
				} else {
					utils.showToast(getApplicationContext(), getParse().isNull(tokenResultList.get(0).get("msg")));
					if (pd.isShowing()) {
						pd.dismiss();
					}
					return;
				}
			}
			// 其余情况按上传结果处理
			// fall through

		// 文件上传结果
		case 18448:
			// The server returns the stored paths as "item" rows. Because the head image is sent
			// last, the last path replaces a local head tag and is left out of the photo list. For
			// example, paths A, B and H with a local head give Photo "A,B" and a head tag of H.
			Map<String, Map<String, Object>> uploadMapXML = (Map<String,Map<String, Object>>) msg.obj;
			
			
			ArrayList<Map<String, Object>> uploadResultList = Resolve.getInstance()
					.getList(uploadMapXML, "result");
			ArrayList<Map<String, Object>> itemMapList = Resolve.getInstance()
					.getList(uploadMapXML, "item");
			
			if (uploadResultList != null && uploadResultList.size() > 0){
				String uploadCode = getParse().isNull(uploadResultList.get(0).get("code"));
				if(uploadCode.equals("200")){
					//上传成功返回的值,
					
					String userId = ((MyApplication) getApplication()).getUserMap().get("userId");
					
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < itemMapList.size(); i++) {
						String filePath =getParse().isNull(itemMapList.get(i).get("SFilePath"));
						if(i == itemMapList.size() - 1){
							String headImg = (String) iv_head_store.getTag();
							if(!TextUtils.isEmpty(headImg) && !headImg.startsWith("http://")){
								iv_head_store.setTag(filePath);
								break;
							}
						}
						sb.append(filePath+ ",");
					}
					if(sb.length() > 0){
						// Removes the trailing comma.
						sb.deleteCharAt(sb.length() - 1);
					}

					// Only the head image was uploaded, so there is no photo list to register.
					if (sb.length() == 0) {
						updataUserInfoThread();
						return;
					}
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("Role", "2");
					map.put("UserId", userId);
					map.put("Photo", sb.toString());
					// Registers the uploaded photos for this user; the reply is handled as message
					// 4369.
					new PostDataThread(
							"AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UploadPhoto", 
							map, handler, 4369, 39319).start(); 
					
				}else{
					utils.showToast(getApplicationContext(), getParse().isNull(uploadResultList.get(0).get("msg")));
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}else{
				utils.showToast(getApplicationContext(), "批量上传图片失败!");
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			break;

			
		// On code "200" the base-info save follows, which ends the chain.
		case 4369: 
			Map<String, Map<String, Object>> photoSaveMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> photoSaveResultList = Resolve.getInstance()
					.getList(photoSaveMapXML, "result");
			if (photoSaveResultList != null && photoSaveResultList.size() > 0) {
				String code = getParse().isNull(photoSaveResultList.get(0).get("code"));
				if (code.equals("200")) {
					updataUserInfoThread();
				}else{
					utils.showToast(mContext, "保存失败");
					if(pd.isShowing()){
						pd.dismiss();
					}
				}
			}
			break;
		case  32770: 
			// 保存个人资料结果
			Map<String, Map<String, Object>> saveMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> saveResultList = Resolve.getInstance()
					.getList(saveMapXML, "result");
			if (saveResultList != null && saveResultList.size() > 0) {
				String code = getParse().isNull(saveResultList.get(0).get("code"));
				// A successful save returns RESULT_OK to the caller and closes the screen. The
				// progress dialog is dismissed whatever the outcome.
				if (code.equals("200")) {
					utils.showToast(mContext, "保存成功！");
					setResult(RESULT_OK);
					finish();
				}else{
					utils.showToast(mContext, "保存失败");
				}
			}
			if(pd.isShowing()){
				pd.dismiss();
			}
			break;
		// 网络或数据异常: the save stops here, so its dialog closes.
		case 39319:
		case 39320:
		case 39321:
			// Message 39320 shows the data-exception text; 39319 and 39321 show the network text.
			utils.showToast(mContext, getString(msg.what == 39320 ? R.string.data_exception_zh : R.string.network_exception));
			if (pd.isShowing()) {
				pd.dismiss();
			}
			break;
		}
	}

	/**
	 * Description 修改个人资料
	 */
	private void updataUserInfoThread() {

		// Last step of every save path: it sends all profile fields in the query string of one GET
		// request, and the reply arrives as message 32770.
		String userId = ((MyApplication) getApplication())
				.getUserMap().get("userId");

		String userName = et_name.getText().toString();
		// Sex code: 1 for male, 2 for female, 0 when neither button is checked.
		String userSex = "";
		if (rb_man.isChecked()) {
			userSex = "1";
		} else if (rb_woman.isChecked()) {
			userSex = "2";
		} else {
			userSex = "0";
		}

		String userAge = et_age.getText().toString();
		String userSign = et_sign.getText().toString();
		userSign = userSign.trim();
		String userAddress = et_address.getText().toString();
		String lat = "";
		String lon = "";
		// The tag is a LatLonPoint only after the address picker has returned; otherwise latitude
		// and longitude are sent empty.
		LatLonPoint latLonPoint = (LatLonPoint) et_address.getTag();
		if (latLonPoint != null) {
			lat = String.valueOf(latLonPoint.getLatitude());
			lon = String.valueOf(latLonPoint.getLongitude());
		}

		// Name, signature and address go through URL encoding because they sit in the query
		// string. Age and the school id are sent as typed. If encoding fails, the raw text is
		// used.
		try {
			userName = URLEncoder.encode(userName, "UTF-8");
			userSign = URLEncoder.encode(userSign, "UTF-8");
			userAddress = URLEncoder.encode(userAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String headImg = (String) iv_head_store.getTag();
		String imgPath = "";
		
		if (!TextUtils.isEmpty(headImg) && !headImg.startsWith("http://")) {
			//图片要转化路径
			imgPath = headImg;
			
			iv_head_store.setTag("http://www.media-host.example/"  + headImg);
		}

		String url = "";
		// Role is 1 when MyApplication.isTeach is set and 2 otherwise. JingDu carries the
		// longitude and WeiDu the latitude.
		if (MyApplication.isTeach) {
			url = String
					.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSetBaseInfo&Role=%s&UserId=%s&Name=%s&Sex=%s&Age=%s&School=%s&Signature=%s&Logo=%s&Address=%s&JingDu=%s&WeiDu=%s",
							"1", userId, userName, userSex,
							userAge, mchooseSchoolId, userSign, imgPath,
							userAddress, lon, lat);
		} else {
			url = String
					.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSetBaseInfo&Role=%s&UserId=%s&Name=%s&Sex=%s&Age=%s&School=%s&Signature=%s&Logo=%s&Address=%s&JingDu=%s&WeiDu=%s",
							"2", userId,userName, userSex,
							userAge, mchooseSchoolId, userSign, imgPath,
							userAddress, lon, lat);
		}
		new GetDataThread(mContext, url, handler, 32770, 39321, 39320).start();

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_edit_data);
		pd = new ProgressDialog(this);
		width = getWindowManager().getDefaultDisplay().getWidth();
		viewWidth = (width - utils.dp2px(getApplicationContext(), 15)) / 4;
		photoList = new ArrayList<Map<String, Object>>();
		imagePath = new ArrayList<String>();
		// The add tile comes first, so the grid shows the add button before any data arrives.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("isAdd", true);
		photoList.add(item);

		photoHelper = new TakePhotoHelper(this);
	}

	@Override
	protected void initView() {
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		et_name = (EditText) findViewById(R.id.et_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_address = (TextView) findViewById(R.id.et_address);
		et_sign = (EditText) findViewById(R.id.et_sign);
		rl_school = (RelativeLayout) findViewById(R.id.rl_school);
		tv_school = (TextView) findViewById(R.id.tv_school);
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);
		rl_head_store = (RelativeLayout) findViewById(R.id.rl_head_store);
		iv_head_store = (ImageView) findViewById(R.id.iv_head_store);
		rl_touxiang_fangda = (RelativeLayout) findViewById(R.id.rl_touxiang_fangda);
		iv_touxiang_fangda = (ImageView) findViewById(R.id.iv_touxiang_fangda);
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
		// Starts both server requests; their replies fill the form and the grid as messages 0 and
		// 1.
		setUserInfo();// 个人基本资料

		setAdapterImg(photoList);

		ViewTreeObserver vto = gv_photo.getViewTreeObserver();
		// Runs before every draw, so the grid height follows photoList as it grows or shrinks.
		// Rows are the entry count divided by 4, rounded up, and the height is rows times
		// viewWidth plus 5dp between rows. For example, 5 entries make 2 rows: 2 × 258 + 15 =
		// 531px at density 3. Returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ViewGroup.LayoutParams lp = gv_photo.getLayoutParams();
				int size = photoList.size();
				System.out.println(size);
				int row = 0;
				if (photoList.size() % 4 != 0) {
					row = photoList.size() / 4 + 1;
				} else {
					row = photoList.size() / 4;
				}

				lp.height = viewWidth
						* row
						+ (row - 1)
						* utils.dp2px(getApplicationContext(),
								5.0F);
				gv_photo.setLayoutParams(lp);
				return true;
			}
		});
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		rl_school.setOnClickListener(this);
		rl_head_store.setOnClickListener(this);
		iv_head_store.setOnClickListener(this);
		rl_touxiang_fangda.setOnClickListener(this);
		et_address.setOnClickListener(this);

		// The list callback does nothing. The Uri callback decodes the file into the head view and
		// stores its path as the tag, which marks the head as a local file to upload. Any
		// exception leaves the previous head image in place.
		photoHelper
				.setOnTakePhotoCompleteListener(new TakePhotoHelper.OnTakePhotoCompleteListener() {

					@Override
					public void onComplete(List<String> picStr) {
					}

					@Override
					public void onComplete(Uri uri) {
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(
									uri.getPath());
							iv_head_store.setImageBitmap(bitmap);
							iv_head_store.setTag(uri.getPath());
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Loading is started from setViewData instead.
	 */
	@Override
	protected void getData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled picker leaves the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Crop.REQUEST_CROP:
			case 3023:
			case Crop.REQUEST_PICK:
				// Crop, pick and request 3023 are passed to photoHelper, which finishes in the
				// listener set in initEvent.
				photoHelper.onActivityResult(requestCode, resultCode, data);
				break;
			case 3:
				// 拍摄视频
				if (resultCode == RESULT_OK) {
					// A recorded video is added at the front of the grid. If that makes eight or
					// more entries, setGVData removes the add tile.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("isCheck", true);
					map.put("isVideo", true);
					map.put("imagePath", MyApplication.videoFileUri);
					photoList.add(0, map);
					setGVData(photoList);
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					String schoolId = data.getStringExtra("schoolId");
					String schoolName = data.getStringExtra("schoolName");
					mchooseSchoolId = schoolId;
					tv_school.setText(schoolName);
				}
				break;
			case 4:
				if (resultCode == RESULT_OK) {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> selectedList = (ArrayList<Map<String, Object>>) data
							.getSerializableExtra("selectedList");
					// The picker and the viewer both return the whole list, which replaces
					// photoList; setGVData restores the add tile if it is needed.
					photoList = selectedList;
					setGVData(photoList);
				}
				break;

			case 0:
				if (data != null) {
					// updataUserInfoThread reads these coordinates from the tag when saving.
					PositionBean pickedPosition = (PositionBean) data.getParcelableExtra("call_back");
					et_address.setText(pickedPosition.getAddress2());
					et_address.setTag(new LatLonPoint(pickedPosition.getLat(), pickedPosition.getLon()));
				}
				break;

			}
		}
	}

	/**
	 * 设置用户基本资料
	 */
	public void setUserInfo() {
		// Expects a current user and uses its "sid". Base info is requested with the role taken
		// from MyApplication.isTeach, while the album is always requested with role 2.
		user = ((MyApplication) getApplication()).getCurrentUser();
		String userId = getParse().isNull(user.get("sid"));

		/**
		 * 获取我的基本信息
		 */
		String role = null;
		if (MyApplication.isTeach) {
			role = "1";
		} else {
			role = "2";
		}
		String url = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryBaseInfo&Role=%s&UserId=%s",
						role, userId);
		new GetDataThread(getApplicationContext(), url, handler, 0, 39321,
				39320).start();

		/**
		 * 获取我的照片信息
		 */
		role = "2";
		url = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryPhotoInfo&Role=%s&UserId=%s",
						role, userId);
		new GetDataThread(getApplicationContext(), url, handler, 1, 39321,
				39320).start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((EditText) v).setFocusable(true);
		((EditText) v).setFocusableInTouchMode(true);
		// Returns false so normal touch handling still runs after focus is enabled.
		return false;
	}

	private void setAdapterImg(ArrayList<Map<String, Object>> photoList) {
		// The adapter is built once and afterwards only receives the new list, so it keeps its
		// click listener.
		if (gv_photo.getAdapter() == null) {
			if (iNeedTouGaoAdapter == null) {
				iNeedTouGaoAdapter = new ItemINeedTouGaoAdapter(photoList,
						EditDataActivity.this, imageLoader, options, viewWidth);
				iNeedTouGaoAdapter.setOnItemClickListener(this);
			} else {
				iNeedTouGaoAdapter.setData(photoList);
			}
			gv_photo.setAdapter(iNeedTouGaoAdapter);
			return;
		}

		((ItemINeedTouGaoAdapter) gv_photo.getAdapter()).setData(photoList);

	}

	/**
	 * 设置选择图片的gridview上的数据
	 * 
	 * @param photoList
	 */
	private void setGVData(ArrayList<Map<String, Object>> photoList) {
		// Caps the grid at eight entries, counting the add tile. Below eight, an add tile is
		// appended if none exists; at eight or more, the first add tile is removed. For example,
		// seven photos plus the tile plus a new video make nine, so the tile goes and eight items
		// remain.
		if (photoList != null) {
			// 添加和删除一个
			if (photoList.size() < 8) {
				boolean isAdd = false;
				for (int i = 0; i < photoList.size(); i++) {
					Map<String, Object> map = photoList.get(i);
					boolean parseBool = getParse()
							.parseBool(map.get("isAdd"));
					if (parseBool) {
						isAdd = true;
						break;
					}
				}

				if (!isAdd) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("isAdd", true);
					photoList.add(map);
				}
			} else {
				for (int i = 0; i < photoList.size(); i++) {
					Map<String, Object> map = photoList.get(i);
					boolean parseBool = getParse()
							.parseBool(map.get("isAdd"));
					if (parseBool) {
						photoList.remove(i--);
						break;
					}
				}
			}
			setAdapterImg(photoList);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void itemClick(View v, ArrayList<Map<String, Object>> list,
			int position) {
		switch (v.getId()) {
		case R.id.iv_photo:
			// The viewer returns its list under request 4, the same code the album picker uses.
			Intent in = new Intent(getApplicationContext(),
					ViewImgFragmentActivity01.class);
			in.putExtra("selectedList", list);
			in.putExtra("current", position);
			startActivityForResult(in, 4);
			overridePendingTransition(R.anim.up_in, R.anim.down_out);
			break;

		case R.id.iv_del_photo:
			Map<String, Object> map = list.get(position);
			String filePath = getParse().isNull(map.get("imagePath"));
			if (!TextUtils.isEmpty(filePath)) {
				if (filePath.startsWith("http://")) {

					String fileId = getParse().isNull(map.get("photoId"));
					boolean isvideo = getParse().parseBool(
							map.get("isVideo"));

					String userId = ((MyApplication) getApplication())
							.getUserMap().get("userId");
					String shebeiType = "1";
					if (MyApplication.isTeach) {
						shebeiType = "0";
					}

					String url = String
							.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DeleteFile&UserId=%s&Role=%s&FileType=%s&FileId=%s",
									userId, "2", "1", fileId);
					new GetDataThread(mContext, url, handler, 2, 39321, 39320)
							.start();
				}
			}
			list.remove(position);
			setGVData(list);
			break;

		case R.id.iv_add_photo:
			// 选择照片的布局
			showDialog();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide animation and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 上传文件
	 */
	public void uploadimgList() {
		if (photoList != null || photoList.size() > 1) {
			// Hidden while files are prepared; message 18832 shows it again.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// 上传文件中
			new Thread() {
				@Override
				public void run() {
					imagePath = new ArrayList<String>();
					for (int i = 0; i < photoList.size(); i++) {
						Map<String, Object> map = photoList.get(i);
						boolean parseBool = getParse().parseBool(
								map.get("isAdd"));
						if (!parseBool) {
							String s = getParse()
									.isNull(map.get("imagePath"));

							if (!s.startsWith("http://")) {
								String path = s;

								if (path.endsWith("jpeg")
										|| path.endsWith("jpg")) {
									BitmapFactory.Options op = utils.reduceBitmap(640, 960,
											s);// 缩放图片

									if (op == null) {
										if (handler != null) {
											handler.sendEmptyMessage(18841);
											
										}
										return;
									}

									Bitmap bm = BitmapFactory.decodeFile(s, op);
									path = utils.saveBitmap(
											getApplicationContext(), bm);

									if (path == null) {
										if (handler != null) {
											handler.sendEmptyMessage(18841);
									
										}
										return;
									}
								}
								imagePath.add(path);
							}
						}
					}

					// The head image is added after all grid files, and message 18448 relies on
					// this order to pick out the head path. It is scaled whatever its extension.
					String headImg = (String) iv_head_store.getTag();
					if (!TextUtils.isEmpty(headImg)
							&& !headImg.startsWith("http://")) {

						BitmapFactory.Options op = utils.reduceBitmap(640, 960, headImg);// 缩放图片

						if (op == null) {
							if (handler != null) {
								handler.sendEmptyMessage(18841);
							}
							return;
						}

						Bitmap bm = BitmapFactory.decodeFile(headImg, op);
						String path = utils.saveBitmap(getApplicationContext(),
								bm);

						if (path == null) {
							if (handler != null) {
								handler.sendEmptyMessage(18841);
							}
							return;
						}

						imagePath.add(path);
					}

					if (handler != null) {
						Message msg = new Message();
						// The list is also placed in msg.obj, but message 18832 reads the
						// imagePath field.
						msg.obj = imagePath;
						msg.what = 18832;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * 
	 * Description 统一启动相机
	 */
	private void startXiangJi() {
		Intent cameraIntent = new Intent(getApplicationContext(),
				CameraActivity.class);
		// onActivityResult adds the recorded video under request 3.
		startActivityForResult(cameraIntent, 3);
	}

	/**
	 * 
	 * Description 选择照片的布局
	 */
	private void showDialog() {
		// Bottom dialog offering video recording, the album picker and cancel.
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_image, null);
		Button cancel = (Button) view.findViewById(R.id.bt_cancel_dialog);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView videoButton = (TextView) view.findViewById(R.id.tv_paizhao);
		videoButton.setText("拍摄视频");
		videoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				}
				startXiangJi();
				dialog.dismiss();
			}
		});
		TextView albumButton = (TextView) view.findViewById(R.id.tv_xiangce);
		albumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoList == null) {
					photoList = new ArrayList<Map<String, Object>>();
				}
				Intent ins = new Intent(getApplicationContext(),
						AddImgFragmentActivity01.class);
				ins.putExtra("selectedList", photoList);
				// The limit of 8 matches the cap in setGVData; the picker replies under request 4.
				ins.putExtra("maxImg", 8);
				startActivityForResult(ins, 4);
				overridePendingTransition(R.anim.up_in, R.anim.down_out);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.show();
		// The width is set after show so the dialog spans the full screen width.
		if (dialog.isShowing()) {
			WindowManager.LayoutParams wlp = dialog.getWindow()
					.getAttributes();
			wlp.width = getWindowManager().getDefaultDisplay().getWidth();
			dialog.getWindow().setAttributes(wlp);
		}
	}

}
