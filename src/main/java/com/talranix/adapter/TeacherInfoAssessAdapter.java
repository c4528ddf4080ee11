/*
 * Binds one review per row: reviewer name, avatar, comment text and a date produced by
 * MyUtils.setCountOverTime from CreateTime. Inflated rows are reused through a ViewHolder kept in
 * the tag.
 */
package com.talranix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;
import com.talranix.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class TeacherInfoAssessAdapter extends MyBaseAdapter{

	public TeacherInfoAssessAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means there is nothing to recycle, so the layout is inflated and its
		// views are found once.
		if(v == null){
			v = getInflater.inflate(R.layout.item_teacher_assess, null);
			vh = new ViewHolder();
			vh.iv_logo = (ImageView) v.findViewById(R.id.iv_logo);
			vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
			vh.tv_date = (TextView) v.findViewById(R.id.tv_date);
			vh.tv_text = (TextView) v.findViewById(R.id.tv_text);
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		
		initView(position,vh);
		return v;
	}

	private void initView(int position, ViewHolder vh) {
		String createTime = getParse().isNull(list.get(position).get("CreateTime"));//评价时间
		// The raw CreateTime string and the date view are handed over together; initView never
		// sets the date text itself.
		MyUtils.setCountOverTime(createTime,vh.tv_date );
		
		// Rebuilt on each bind: placeholders for loading, an empty URI and failure, both caches
		// on, EXIF orientation applied, and RGB_565 at two bytes per pixel instead of four.
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet)//加载新图片显示
		.showImageForEmptyUri(R.drawable.sorry)//请求不到图片
		.showImageOnFail(R.drawable.default_logo_img)//加载失败时显示
		.cacheInMemory(true)//设置裁在到内存
		.cacheOnDisk(true)//设置缓存至本地
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)//避免内存浪费 解决OOM
		.build();
		
		String userName = getParse().isNull(list.get(position).get("Name"));
		vh.tv_name.setText(userName);
		
		String headUrl = getParse().isNull(list.get(position).get("Logo"));//头像
		// An empty Logo skips the loader and shows the default image directly. A value without an
		// http or https scheme gets the fixed site root put in front before loading.
		if(!TextUtils.isEmpty(headUrl)){
			if(!headUrl.startsWith("http://") && !headUrl.startsWith("https://")){
				headUrl = "http://www.campus.example/" + headUrl;
			}
			imageLoader.displayImage(headUrl, vh.iv_logo,myOptions);
		}else{
			vh.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_logo_img));
		}
		
		vh.tv_text.setText(getParse().isNull(list.get(position).get("Comments")));//评语
	}
	
	class ViewHolder{
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_date;
		TextView tv_text;
	}
	
}
