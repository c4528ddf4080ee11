/*
 * A compound checkbox that inflates an image and a label into this layout, sizes the image to
 * match its height, and keeps a checked flag that touches toggle. While the box is pressed, the
 * "1" drawables preview the opposite state. A release close enough to the press point flips the
 * flag; a release farther away restores the current look. setCheck sets the state from code, and
 * both paths report it to the optional OnIsCheckend listener through isCheck().
 */
package com.talranix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.education.R;
import com.talranix.utils.MyUtils;

/**
 * 自定义 checkbox,里面有等比例 的 check
 */
public class MyCheckbox extends LinearLayout {

	private RelativeLayout rl_check;
	private TextView tv_check;
	private ImageView iv_check;

	private boolean isCheck;
	private int w;
	private int h;
	private OnIsCheckend onIsCheckend;

	public MyCheckbox(Context context) {
		super(context);
		init(context);
	}

	public MyCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.my_check, null);
		rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
		iv_check = (ImageView) view.findViewById(R.id.iv_check);
		tv_check = (TextView) view.findViewById(R.id.tv_check);
		addView(view);

		this.setOnTouchListener(new MyOnTouchListener());

		// The listener is never removed, so it runs before every draw; it makes the image width
		// equal to the measured height and sets the label size to 0.6 of that height in dp, so a
		// 40 dp box gets text size 24. Returning true lets the draw go ahead.
		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				h = MyCheckbox.this.getMeasuredHeight();
				w = MyCheckbox.this.getMeasuredWidth();
				ViewGroup.LayoutParams lp = iv_check.getLayoutParams();
				lp.width = h;
				iv_check.setLayoutParams(lp);

				tv_check.setTextSize(0.6f * MyUtils.getInstance().px2dp(getContext(), h));
				return true;
			}
		});
	}

   /**
    * The listener is notified even when the value does not change.
    */
   public void setCheck(boolean isCheck){
	   this.isCheck=isCheck;
	   if (this.isCheck) {
		iv_check.setImageResource(R.drawable.check_img_true);
		tv_check.setTextColor(getContext().getResources().getColor(R.color.main_color));
	}else {
		iv_check.setImageResource(R.drawable.check_img_false);
		// The grey text colour marks the unchecked state; the main colour marks the checked one.
		tv_check.setTextColor(0xffc0bfbd);
	}
	   isCheck();
   }
    
	public void setText(CharSequence text){
		// A null text is shown as an empty label.
		text = text==null?"":text;
		tv_check.setText(text);
	}
	
	public CharSequence getText(){
		return tv_check.getText()==null?"":tv_check.getText();
	}
	
	/**
	 * Tracks the press point and the latest point so it can judge whether a gesture stays on the
	 * box.
	 */
	class MyOnTouchListener implements OnTouchListener{
	
		private float oldX;
		private float oldY;
		private float newX;
		private float newY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Pressing shows the preview drawable for the state the box would switch to.
				if (MyCheckbox.this.isCheck) {
					iv_check.setImageResource(R.drawable.check_img_false1);
					tv_check.setTextColor(0xffc0bfbd);
				}else {
					iv_check.setImageResource(R.drawable.check_img_true1);
					tv_check.setTextColor(getContext().getResources().getColor(R.color.main_color));
				}
				oldX=event.getX() ;
				oldY=event.getY() ;
				
				break;
			case MotionEvent.ACTION_MOVE:
				newX=event.getX() ;
				newY=event.getY() ;
				// The tolerance is the box's own size: with w 200 and h 40, a 50 px drop from the
				// press point exceeds h, so the real state shows again.
				if (Math.abs(newX-oldX)<w&&Math.abs(newY-oldY)<h) {
					if (MyCheckbox.this.isCheck) {
						iv_check.setImageResource(R.drawable.check_img_false1);
						tv_check.setTextColor(0xffc0bfbd);
					}else {
						iv_check.setImageResource(R.drawable.check_img_true1);
						tv_check.setTextColor(getContext().getResources().getColor(R.color.main_color));
					}
				}else {
					if (MyCheckbox.this.isCheck) {
						iv_check.setImageResource(R.drawable.check_img_true);
						tv_check.setTextColor(getContext().getResources().getColor(R.color.main_color));
					}else {
						iv_check.setImageResource(R.drawable.check_img_false);
						tv_check.setTextColor(0xffc0bfbd);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				newX=event.getX() ;
				newY=event.getY() ;
				// A release within the same tolerance toggles the flag; a release outside it
				// restores the look but still reports the unchanged state.
				if (Math.abs(newX-oldX)<w&&Math.abs(newY-oldY)<h) {
					if (MyCheckbox.this.isCheck) {
						MyCheckbox.this.isCheck=false;
						iv_check.setImageResource(R.drawable.check_img_false);
						tv_check.setTextColor(0xffc0bfbd);
					}else {
						MyCheckbox.this.isCheck=true;
						iv_check.setImageResource(R.drawable.check_img_true);
						tv_check.setTextColor(getContext().getResources().getColor(R.color.main_color));
					}
					isCheck();
				}else {
					if (MyCheckbox.this.isCheck) {
						iv_check.setImageResource(R.drawable.check_img_true);
						tv_check.setTextColor(getContext().getResources().getColor(R.color.main_color));
					}else {
						iv_check.setImageResource(R.drawable.check_img_false);
						tv_check.setTextColor(0xffc0bfbd);
					}
					isCheck();
				}
				
				break;
			// A cancelled gesture shows the current state again and toggles nothing; the listener
			// hears the unchanged state, as after a release outside the box.
			case MotionEvent.ACTION_CANCEL:
				setCheck(MyCheckbox.this.isCheck);
				break;
			// Other unhandled actions return false and change no image.
			default:
				return false;
			}
			return true;
		}}
	
	//通知监听器当前是否被选中
	public void isCheck() {
		if (onIsCheckend!=null) {
			onIsCheckend.isCheckend(isCheck);
		}
	}
	
	public interface OnIsCheckend{
		public void isCheckend(boolean mIsCheck);
	}
	/**
	 * Passing null removes the listener.
	 */
	public void setOnIsCheckend(OnIsCheckend checkListener){
		this.onIsCheckend=checkListener;
	}
	
	public void setTextVisibility(int visibility){
		tv_check.setVisibility(visibility);
	}

}
