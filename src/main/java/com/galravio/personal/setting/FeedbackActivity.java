/*
 * Sends user feedback as mail on a background thread and polls for the result on the main thread.
 * sendMails checks the content, the optional email and the network, then disables the button,
 * shows progress and starts the send thread. resultRunnable first checks one second later and then
 * every 500 ms. It reads the volatile isSendSuc flag set by the thread and starts a new attempt
 * whenever the last one has ended. Either the success or the final failure branch restores the
 * button and hides the progress.
 */
package com.galravio.personal.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.mail.SendMail;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting_feedback)
public class FeedbackActivity extends BaseActivity {
	@ViewInject(R.id.feed_back_adivice_et)
	EditText mEtContent;
	@ViewInject(R.id.feed_back_title_et)
	EditText mEtTitle;
	@ViewInject(R.id.feed_back_email_et)
	EditText mEtEmail;
	@ViewInject(R.id.feed_back_qq_et)
	EditText mEtQQ;
	@ViewInject(R.id.activity_setting_feedback_linear)
	LinearLayout linear;
	@ViewInject(R.id.feed_back_send_bt)
	Button mBtSend;
	private Handler handler;
	private SendMail sendMail;
	/**
	 * Written by the send thread and read by resultRunnable on the main thread, so it is volatile.
	 */
	private volatile boolean isSendSuc = false;
	private int times = 0;//标记请求发送反馈的次数，最大为10次
	/**
	 * Kept so resultRunnable can check isAlive before starting another attempt.
	 */
	private  Thread sendThread = null;
	private Runnable sendRunnable;
	@Event(value = {R.id.feed_back_send_bt})
	private void sendMail(View v) {
		sendMails();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) { // 以下代码用于沉浸Statusbar
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		String title = getIntent().getStringExtra("title");
		super.init(true, title, "", null);
	}

	/**
	 * Content is required. Email is optional but must match the pattern when present. The network
	 * check runs last, just before sending.
	 */
	private void sendMails() {
		if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
			ToastUtil.showShort("请输入反馈信息");
			return;
		} else {
			String inputMail = mEtEmail.getText().toString().trim();
			if (inputMail != null && inputMail.length() > 0 && !inputMail.matches("\\p{Alpha}\\w{2,15}[@][a-z0-9]{3,}[.]\\p{Lower}{2,}")) {
				ToastUtil.showShort("请输入正确的email");
			} else {
				if (CommonUtil.isNetworkConnected(FeedbackActivity.this) == false) {
					ToastUtil.showShort("网络异常，请确认您的网络是否正常");
					return;
				}
				// A new Handler and SendMail are made for each send, and resultRunnable uses this
				// handler to post itself again.
				handler = new Handler();
				sendMail = new SendMail(FeedbackActivity.this);
				mBtSend.setEnabled(false);//延迟之前 不可以再点击
				showProgressBar();
				sendRunnable = new Runnable() {
					
					@Override
					public void run() {
						
						// The body lists QQ, title and content on separate lines. The email field
						// is passed as a separate argument.
						isSendSuc = sendMail.sendFeed(
								"\n反馈人QQ："+mEtQQ.getText().toString().trim()+"\n反馈标题："+mEtTitle.getText().toString().trim()+"\n反馈内容："+mEtContent.getText().toString().trim(),
								mEtEmail.getText().toString().trim()); // 发送邮件
					}
				};
				sendThread = new Thread(sendRunnable);
				sendThread.start();
				// The first poll waits one second; later polls in resultRunnable wait 500 ms.
				handler.postDelayed(resultRunnable, 1000);
			}
		}
	}
	
	/**
	 * Polls the flag set by the send thread. The first check plus up to 9 retries makes 10 ticks,
	 * about 5.5 seconds; after that polling goes on only while the last attempt is still running.
	 * Both outcomes reset times, and a success also clears the flag for the next send.
	 */
	private Runnable	resultRunnable	= new Runnable()
    {
        @Override
        public void run()
        {
        	times ++;
        	if (isSendSuc)
            {
        		// On success the form is cleared so the same feedback is not resent by accident.
        		disMissProgressBar();
        		mEtQQ.setText("");
        		mEtTitle.setText("");
        		mEtContent.setText("");
        		mEtEmail.setText("");
        		mBtSend.setEnabled(true);
        		ToastUtil.showShort("反馈信息发送成功");
        		times = 0;
        		isSendSuc = false;
				LogUtil.i("成功");
            } 
            else if (times < 10)
            {
            	// A retry sends again on a new thread once the last attempt has ended.
            	if (!sendThread.isAlive()) {
            		sendThread = new Thread(sendRunnable);
            		sendThread.start();
            	}
            	LogUtil.i(String.format("第%d次请求发送反馈方法", times));
            	handler.postDelayed(this, 500);
            }
            else if (sendThread.isAlive() || isSendSuc)
            {
            	handler.postDelayed(this, 500);
            }
            else
            {
            	// Reached only after ten ticks with no attempt still running and no success.
            	disMissProgressBar();
            	mBtSend.setEnabled(true);
            	ToastUtil.showShort("反馈信息未发送成功，请重新发送");
            	LogUtil.i("失败");
            	times = 0;
            }
            
        }
    };
}
