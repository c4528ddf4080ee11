package com.talranix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.talranix.education.R;

/**
 * Bottom dialog to choose the image source: album (tv_in_the_to_xiangce), camera
 * (tv_in_the_to_xiangji) or cancel (tv_cancel). A tap hands the dialog and the tapped view to the
 * listener, which dismisses the dialog itself.
 */
public class AddImageDialog extends Dialog implements View.OnClickListener {

    private final OnDialogClickListener listener;

    public AddImageDialog(Context context, OnDialogClickListener listener) {
        super(context, R.style.Theme_dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_addimg);
        findViewById(R.id.tv_in_the_to_xiangce).setOnClickListener(this);
        findViewById(R.id.tv_in_the_to_xiangji).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        listener.dialogClick(this, v);
    }

    public interface OnDialogClickListener {
        void dialogClick(Dialog dialog, View view);
    }
}
