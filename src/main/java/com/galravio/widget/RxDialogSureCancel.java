/*
 * Builds a confirm dialog from the dialog_sure_cancel layout in the dialog style and finds its
 * title, message, confirm and cancel TextViews once, in the constructor. Callers fill the two
 * texts and attach click listeners to the views the getters return; nothing in this class
 * dismisses the dialog, so those listeners have to.
 */
package com.galravio.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

/**
 * 确认对话框: a title, a message and the 确定/取消 views; the caller sets their listeners.
 */
public class RxDialogSureCancel extends Dialog {

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvSure;
    private TextView mTvCancel;

    public RxDialogSureCancel(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_sure_cancel);
        mTvTitle = (TextView) findViewById(R.id.dialog_sure_cancel_title_tv);
        mTvContent = (TextView) findViewById(R.id.dialog_sure_cancel_content_tv);
        mTvSure = (TextView) findViewById(R.id.dialog_sure_cancel_sure_tv);
        mTvCancel = (TextView) findViewById(R.id.dialog_sure_cancel_cancel_tv);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public TextView getSureView() {
        return mTvSure;
    }

    public TextView getCancelView() {
        return mTvCancel;
    }
}
