/*
 * Lets the user tick any of seven weekdays and type a free-text time description, then hands the
 * choice back to the calling activity. Each day row toggles a check-mark image in onClick, and the
 * visibility of those images is the only record of which days are selected. When the save row is
 * tapped, saveCourseTime reads the images in Monday-to-Sunday order into two strings and reads the
 * text field. onClick then puts the three values into the result intent and finishes.
 */
package com.talranix.my.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

/**
 * 用途描述：选择上课时间
 */

public class AddCourseTimeActivity extends MyBaseFragmentActivity {
    private View view_status_bar;
    private View view_navigation_bar;
    private RelativeLayout rl_left, rl_right;
    private RelativeLayout rl_monday, rl_tuesday, rl_wednesday, rl_thursday, rl_friday, rl_saturday, rl_weekday;
    /**
     * Check marks for the seven rows, numbered 1 to 7 in the order the rows are declared above;
     * VISIBLE means the day is selected, GONE means it is not.
     */
    private ImageView iv_checked_true1, iv_checked_true2, iv_checked_true3, iv_checked_true4, iv_checked_true5, iv_checked_true6, iv_checked_true7;
    private EditText et_time_desc;

    /**
     * Comma-separated day numbers, 1 for Monday through 7 for Sunday, rebuilt by saveCourseTime;
     * e.g. Monday, Wednesday and Friday give "1,3,5".
     */
    private StringBuilder mtime = new StringBuilder();
    /**
     * Readable day labels for the same selection, each followed by one space, so that selection
     * gives "每周一 每周三 每周五 " with its trailing space kept.
     */
    private StringBuilder mday =  new StringBuilder();
    /**
     * Text of et_time_desc after getParse().isNull, assigned only in saveCourseTime, so it stays
     * null until save is tapped.
     */
    private String mtimeDesc;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                // Back row: finishes without calling setResult, so the caller receives
                // RESULT_CANCELED and no intent.
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            case R.id.rl_right:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                // Must come before the extras are read, since mtime, mday and mtimeDesc are only
                // filled in here; without it the caller would get empty strings and a null
                // description.
                saveCourseTime();

                Intent intent = new Intent();
                intent.putExtra("", "");
                intent.putExtra("mtime", mtime.toString());
                intent.putExtra("mday", mday.toString());
                intent.putExtra("mtimeDesc", mtimeDesc);
                // Result code 1 rather than RESULT_OK (-1), so the caller has to compare against 1
                // to pick up these extras.
                setResult(1, intent);
                finish();
                break;
            case R.id.rl_monday:
                // Each day case flips only its own check mark; a second tap on the same row undoes
                // the first, and nothing is recorded until save.
                if (iv_checked_true1.getVisibility() == View.VISIBLE) {
                    iv_checked_true1.setVisibility(View.GONE);
                } else {
                    iv_checked_true1.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_tuesday:
                if (iv_checked_true2.getVisibility() == View.VISIBLE) {
                    iv_checked_true2.setVisibility(View.GONE);
                } else {
                    iv_checked_true2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_wednesday:
                if (iv_checked_true3.getVisibility() == View.VISIBLE) {
                    iv_checked_true3.setVisibility(View.GONE);
                } else {
                    iv_checked_true3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_thursday:
                if (iv_checked_true4.getVisibility() == View.VISIBLE) {
                    iv_checked_true4.setVisibility(View.GONE);
                } else {
                    iv_checked_true4.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_friday:
                if (iv_checked_true5.getVisibility() == View.VISIBLE) {
                    iv_checked_true5.setVisibility(View.GONE);
                } else {
                    iv_checked_true5.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_saturday:
                if (iv_checked_true6.getVisibility() == View.VISIBLE) {
                    iv_checked_true6.setVisibility(View.GONE);
                } else {
                    iv_checked_true6.setVisibility(View.VISIBLE);
                }
                break;
            // rl_weekday is the Sunday row and pairs with iv_checked_true7, matching "7," and 每周日
            // in saveCourseTime.
            case R.id.rl_weekday:
                if (iv_checked_true7.getVisibility() == View.VISIBLE) {
                    iv_checked_true7.setVisibility(View.GONE);
                } else {
                    iv_checked_true7.setVisibility(View.VISIBLE);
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
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_student_add_course_time);
    }

    @Override
    protected void initView() {
        // Fields are only assigned here, so initView has to run before initEvent and before any
        // click reaches onClick or saveCourseTime, or those calls hit null references.
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);

        // 周一
        rl_monday = (RelativeLayout) findViewById(R.id.rl_monday);
        iv_checked_true1 = (ImageView) findViewById(R.id.iv_checked_true1);
        // 周二
        rl_tuesday = (RelativeLayout) findViewById(R.id.rl_tuesday);
        iv_checked_true2 = (ImageView) findViewById(R.id.iv_checked_true2);
        // 周三
        rl_wednesday = (RelativeLayout) findViewById(R.id.rl_wednesday);
        iv_checked_true3 = (ImageView) findViewById(R.id.iv_checked_true3);
        // 周四
        rl_thursday = (RelativeLayout) findViewById(R.id.rl_thursday);
        iv_checked_true4 = (ImageView) findViewById(R.id.iv_checked_true4);
        // 周五
        rl_friday = (RelativeLayout) findViewById(R.id.rl_friday);
        iv_checked_true5 = (ImageView) findViewById(R.id.iv_checked_true5);
        // 周六
        rl_saturday = (RelativeLayout) findViewById(R.id.rl_saturday);
        iv_checked_true6 = (ImageView) findViewById(R.id.iv_checked_true6);
        // 周日
        rl_weekday = (RelativeLayout) findViewById(R.id.rl_weekday);
        iv_checked_true7 = (ImageView) findViewById(R.id.iv_checked_true7);

        et_time_desc = (EditText) findViewById(R.id.et_time_desc);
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
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        rl_monday.setOnClickListener(this);
        rl_tuesday.setOnClickListener(this);
        rl_wednesday.setOnClickListener(this);
        rl_thursday.setOnClickListener(this);
        rl_friday.setOnClickListener(this);
        rl_saturday.setOnClickListener(this);
        rl_weekday.setOnClickListener(this);
    }

    @Override
    protected void getData() {
    }

    /**
     * Turns the seven check marks into mtime and mday, always in Monday-to-Sunday order whatever
     * order the rows were tapped in, then reads the description field.
     */
    private void saveCourseTime() {
        // Emptied first, so a second tap on save builds the lists afresh instead of appending.
        mtime.setLength(0);
        mday.setLength(0);
        if (iv_checked_true1.getVisibility() == View.VISIBLE) {
            mtime.append("1,");
            mday.append("每周一 ");
        }
        if (iv_checked_true2.getVisibility() == View.VISIBLE) {
            mtime.append("2,");
            mday.append("每周二 ");
        }
        if (iv_checked_true3.getVisibility() == View.VISIBLE) {
            mtime.append("3,");
            mday.append("每周三 ");
        }
        if (iv_checked_true4.getVisibility() == View.VISIBLE) {
            mtime.append("4,");
            mday.append("每周四 ");
        }
        if (iv_checked_true5.getVisibility() == View.VISIBLE) {
            mtime.append("5,");
            mday.append("每周五 ");
        }
        if (iv_checked_true6.getVisibility() == View.VISIBLE) {
            mtime.append("6,");
            mday.append("每周六 ");
        }
        if (iv_checked_true7.getVisibility() == View.VISIBLE) {
            mtime.append("7,");
            mday.append("每周日 ");
        }
        // Drops the comma after the last number, e.g. "2,6," becomes "2,6"; the length check keeps
        // deleteCharAt(-1) from throwing when no day is ticked, in which case mtime and mday both
        // stay empty.
        if (mtime.length() > 0) {
            mtime.deleteCharAt(mtime.length() - 1);
        }

        mtimeDesc = getParse().isNull(et_time_desc.getText());
    }
}
