/*
 * Dialog with a title, a text field and confirm and cancel views, all looked up once in the
 * constructor. It sets no listeners and never dismisses itself, so the caller wires the views it
 * gets from the getters and closes the dialog.
 */
package com.galravio.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

/**
 * 输入对话框: a title, one EditText and the 确定/取消 views; the caller sets their listeners.
 */
public class RxDialogEditSureCancel extends Dialog {

    private TextView mTvTitle;
    private EditText mEditText;
    private TextView mTvSure;
    private TextView mTvCancel;

    public RxDialogEditSureCancel(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_edit_sure_cancel);
        mTvTitle = (TextView) findViewById(R.id.dialog_edit_sure_cancel_title_tv);
        mEditText = (EditText) findViewById(R.id.dialog_edit_sure_cancel_et);
        mTvSure = (TextView) findViewById(R.id.dialog_edit_sure_cancel_sure_tv);
        mTvCancel = (TextView) findViewById(R.id.dialog_edit_sure_cancel_cancel_tv);
    }

    /**
     * An overload taking a String, not Dialog's setTitle(CharSequence); it writes into the
     * layout's title view rather than the window title.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getSureView() {
        return mTvSure;
    }

    public TextView getCancelView() {
        return mTvCancel;
    }
}
