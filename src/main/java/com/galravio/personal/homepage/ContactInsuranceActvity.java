/*
 * Shows a list of contacts parsed from the JSON array string in IllegalQueryInfo.str and lets the
 * user call one of them. onCreate sets up the status bar and title, then init parses the string
 * into the jsonArray field and attaches ContactInsuranceAdapter, which reads that field for its
 * count and rows. Tapping a row passes that row's "B" value to showDialog. showDialog builds a
 * confirm dialog 60% of the screen wide, whose call button dials only when CommonUtil reports the
 * SIM state as "SIM_OK".
 */
package com.galravio.personal.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Description : 联系保险公司页面
 */

@ContentView(R.layout.activity_ci)
public class ContactInsuranceActvity extends BaseActivity {

    private ViewHolder viewHolder;
    /**
     * Stays null if parsing in init fails; the adapter is only attached after a successful parse.
     */
    private JSONArray jsonArray = null;
    @ViewInject(R.id.activity_ci_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_ci_listview)
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar helper is only applied on KitKat (API 19) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "联系保险", "", null);
        init();
    }

    public void init() {
        try {
            // If the string is not a valid JSON array, the exception is caught and printed, no
            // adapter is set and the list stays empty.
            jsonArray = new JSONArray(IllegalQueryInfo.str);
            listview.setAdapter(new ContactInsuranceAdapter());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一键呼叫
     *
     * @param phone 电话号码
     */
    private Dialog showDialog(final String phone) {
        // The layout is inflated without a parent and then becomes the dialog's content view, so
        // the text views are found through the dialog window.
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_ci_phone, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        TextView number = (TextView) dialogWindow.findViewById(R.id.dialog_ci_phone);
        number.setText(phone);
        TextView cancel = (TextView) dialogWindow.findViewById(R.id.dialog_ci_cancel);
        TextView call = (TextView) dialogWindow.findViewById(R.id.dialog_ci_call);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtil commonUtil = new CommonUtil();
                // The SIM state is compared as a string; any value other than "SIM_OK" shows a
                // toast instead of dialing. ACTION_CALL places the call directly, which on Android
                // needs the CALL_PHONE permission.
                if (commonUtil.getSimState(ContactInsuranceActvity.this).equals("SIM_OK")) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {
                    ToastUtil.showShort("手机未检测到SIM卡");
                }
                // Dismissed in both branches, so the dialog closes whether or not a call was
                // started.
                dialog.dismiss();
            }
        });
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 60% of the display width in pixels; for example, a 1080 px wide screen gives a
        // 648 px dialog. The height wraps the content.
        lp.width = (int) (width * 0.6);
        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }


    /**
     * Holds the row's text view and is stored as the row view's tag so recycled rows skip the
     * lookup.
     */
    class ViewHolder {
        TextView contactinsurance;
    }

    /**
     * Adapter
     */
    class ContactInsuranceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // optJSONObject gives null when the element at this position is not a JSON object.
            final JSONObject jsonObject = jsonArray.optJSONObject(position);
            // A fresh holder is made on every call but is replaced by the tagged one when a
            // recycled view is passed in.
            viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(ContactInsuranceActvity.this).inflate(R.layout.layout_personal_ci_item, null);
                // The tag is set before the field is filled; it is the same holder object, so
                // later reads of the tag see the text view.
                convertView.setTag(viewHolder);
                viewHolder.contactinsurance = (TextView) convertView
                        .findViewById(R.id.contactinsurance);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Bind on every call so recycled rows show the current item
            viewHolder.contactinsurance.setText(jsonObject.optString("A") + ":\t" + jsonObject.optString("B"));
            // The listener is set again on every bind so a recycled row dials the "B" value of its
            // current item, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(jsonObject.optString("B"));
                }
            });

            return convertView;
        }


    }
}
