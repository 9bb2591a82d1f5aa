/*
 * Hosts a two-page login screen (company and personal login fragments in a ViewPager) and, at
 * start-up, checks a remote endpoint for a newer app version. onCreate starts a background send,
 * builds the pages, fires the async update check, then clears shared preferences when a stored
 * flag says so. If the server reports a higher version, a dimmed-background popup offers the
 * update; its confirm button downloads the APK, shows progress, and then becomes an install
 * button. That install button hands the file to the system installer and ends the process.
 */
package com.aldetia.company.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.data.QueryData;
import com.galravio.mail.SendMail;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.util.CommonUtil;
import com.galravio.util.DataCleanManager;
import com.galravio.util.ToastUtil;
import com.aldetia.personal.fragment.CloudCompanyFragment;
import com.aldetia.personal.fragment.CloudPersonFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_login)
public class CloudLoginActivity extends BaseActivity{

    /**
     * Assigned in init from the layout; the adapter below supplies its pages.
     */
    public static ViewPager mVpLogin;

    /**
     * List order is page order: index 0 is the page shown first.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();

    private FragmentManager fragmentManager;

    /**
     * Reads the outer fragmentList directly, so the list must be filled before setAdapter is
     * called.
     */
    class LoginAdapter extends FragmentPagerAdapter {

        public LoginAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Final path segment of the download URL including its leading slash, e.g. ".../dir/app.apk"
     * gives "/app.apk". It is appended to TrackingConfig.DOCUMENT_FILE_PATH when installing.
     */
    private String apkName;
    private View views;
    private PopupWindow mPwAddRecord;
    private TextView mTvTitle,mTvContent,mTvCancle,mTvSure;
    /**
     * Loaded in onCreate from QueryData; decides whether shared preferences are wiped.
     */
    private Boolean isFirstCleanPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on its own thread so onCreate does not wait for the send.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SendMail(CloudLoginActivity.this).send();
            }
        }).start();

        // init runs before the preference wipe below, so it still reads lastLoginTypeIsCompany
        // from the old preferences.
        init();
        checkUpdate();

        // When the stored flag reads false, shared preferences are cleared; the flag is then
        // written as "yes" so later launches reading true skip the wipe.
        isFirstCleanPre = new QueryData(CloudLoginActivity.this).select("String","isFirstCleanPre");
        //清空preference 数据
        if (!isFirstCleanPre) {
            DataCleanManager.cleanSharedPreference(CloudLoginActivity.this);
        }
        new QueryData(CloudLoginActivity.this).update("String","isFirstCleanPre","yes");

    }

    private void init() {
        //初始化fragment管理器
        fragmentManager = getSupportFragmentManager();
        //获取屏宽以及屏高
        Resource.ScreenWidth = CommonUtil.getScreenWidth(this);
        // Screen size is stored in static Resource fields for other code to read.
        Resource.ScreenHeight = CommonUtil.getScreenHeight(this);


        //若前一次登录的是企业账户则这次继续是企业，若是个人账户则保持个人登录
        if (getResources().getString(R.string.app_name).equals("智驾通17") || getResources().getString(R.string.app_name).equals("智驾云")) {
            // Whichever app name matches, page order follows the saved lastLoginTypeIsCompany
            // flag: company page first when true, personal page first otherwise.
            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsCompany",Boolean.class)) {
                fragmentList.add(new CloudCompanyFragment());
                fragmentList.add(new CloudPersonFragment());
            } else {
                fragmentList.add(new CloudPersonFragment());
                fragmentList.add(new CloudCompanyFragment());
            }
        } else {
            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsCompany",Boolean.class)) {
                fragmentList.add(new CloudCompanyFragment());
                fragmentList.add(new CloudPersonFragment());
            } else {
                fragmentList.add(new CloudPersonFragment());
                fragmentList.add(new CloudCompanyFragment());
            }
        }

        //初始化切换
        mVpLogin = (ViewPager) findViewById(R.id.activity_login_vp);
        //创建适配器
        LoginAdapter mAdapterLogin = new LoginAdapter(fragmentManager);
        // Pages are created through the support fragment manager taken at the top of init.
        mVpLogin.setAdapter(mAdapterLogin);
    }

    private void checkUpdate(){
        // Asynchronous: the listeners run later, after onCreate has returned.
        TrackingRequest.sendRecordRequest(CloudLoginActivity.this,
                TrackingApiConfig.BOYUN_UPDATE_URL,
                "",
                null,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Drops everything from the first "</address>" onward and the first eight
                        // characters, then splits on commas. Field 1 is the version and field 2 is
                        // the APK URL. Dots are removed so versions compare as integers, e.g.
                        // "1.2.3" gives 123. A current "1.2.0" gives 120, which is less than 123,
                        // so the popup is shown.
                        String result=response.split("</address>")[0].substring(8);
                        String[] results=result.split(",");
                        long version=Long.valueOf(results[1].replace(".","").trim());
                        String apkUrl=results[2];
                        if (Long.valueOf(CommonUtil.getCurrentVersionName(CloudLoginActivity.this).replace(".","").trim()) < version) {
                            showPopupWindow("温馨提示", "检测到新版本，是否更新？",new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Disabled so repeated taps cannot start parallel downloads.
                                    // Every download callback below enables it again.
                                    mTvSure.setEnabled(false);
                                    apkName = apkUrl.substring(apkUrl.lastIndexOf("/"));
                                    downloadApk(apkUrl);
                                }
                            });
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        // Failures are only printed; no popup appears.
                        System.out.println(error);
                    }
                });
    }

    private void showPopupWindow(String title, String content,View.OnClickListener l) {
        views = LinearLayout.inflate(this, R.layout.dialog_common, null);
        // Popup is 90% of the screen width and wraps its content height.
        mPwAddRecord = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this)*0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        mTvTitle = (TextView) views.findViewById(R.id.dialog_common_title_tv);
        mTvContent = (TextView) views.findViewById(R.id.dialog_common_content_tv);
        mTvCancle = (TextView) views.findViewById(R.id.dialog_common_cancel_tv);
        mTvSure = (TextView) views.findViewById(R.id.dialog_common_certain_tv);

        // Not focusable and not outside-touchable, so only its two buttons close or advance it.
        mPwAddRecord.setOutsideTouchable(false);
        mPwAddRecord.setFocusable(false);
        mPwAddRecord.setContentView(views);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity to 20% opacity behind the popup. The cancel button restores it to 1.
        params.alpha = 0.2f;
        getWindow().setAttributes(params);
        mPwAddRecord.showAtLocation(views, Gravity.CENTER, 0, 0);

        mTvTitle.setText(title);
        mTvContent.setText(content);
        mTvSure.setOnClickListener(l);
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwAddRecord.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    private void downloadApk(String downUrl) {
        CommonUtil.DownLoadFile(downUrl, apkName, new org.xutils.common.Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent: the long from Math.round divided by int 1000 truncates. For
                // example, 512 of 1024 gives 0.5*100*1000 = 50000, then 50000/1000 = 50, shown as
                // "已下载50%".
                mTvContent.setText("已下载" + Math.round(((float) current / total) * 100 * 1000) / 1000 + "%");
            }

            @Override
            public void onSuccess(File result) {
                mTvSure.setEnabled(true);
                mTvSure.setText("安装");
                // Replaces the download listener, so after success the button installs instead of
                // downloading again.
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(TrackingConfig.DOCUMENT_FILE_PATH + apkName);
                        // If the downloaded file is gone, the tap does nothing.
                        if (!file.exists()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkUri = FileProvider.getUriForFile(CloudLoginActivity.this, CommonUtil.getAppProcessName(CloudLoginActivity.this) + ".fileProvider", file);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0增加了在未知来源里面设置选项，这里需要用户自己设置允许安装
                                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                                // Without the permission, the settings screen opens and the
                                // install is abandoned; the user must tap install again after
                                // granting.
                                if (!haveInstallPermission) {
                                    ToastUtil.showShort("请允许安装未知应用！");
                                    startInstallPermissionSettingActivity();
                                    return;
                                }
                            }
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        CloudLoginActivity.this.startActivity(intent);
                        // Ends this app's process right after handing the APK to the installer.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The confirm button keeps its original download listener here, so tapping "重试"
                // starts the download again.
                mTvSure.setEnabled(true);
                mTvContent.setText("下载失败，请重试");
                mTvSure.setText("重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                mTvSure.setEnabled(true);
            }

            @Override
            public void onFinished() {
                // Called after success, error or cancel alike, so the button always ends up
                // enabled.
                mTvSure.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible popup so its window is not left attached to a destroyed
        // activity.
        if(mPwAddRecord!=null&&mPwAddRecord.isShowing()){
            mPwAddRecord.dismiss();
        }
    }

    /**
     * 开启允许安装未知应用界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Opens the system screen for allowing this app to install unknown apps.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
