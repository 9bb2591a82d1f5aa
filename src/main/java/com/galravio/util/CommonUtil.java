/*
 * Bundles stateless helpers for a tracking app: app and package info, device and network checks,
 * screen metrics, file storage, preferences, dialogs and popups, downloads, and string, time and
 * JSON conversions. Every preference helper reads and writes one private SharedPreferences file,
 * opened through the TrackingApplication singleton, so a value stored by setPreferences is read
 * back by getPreference only with the matching type. The popup builders inflate the same
 * dialog_common layout, size it to 90% of Resource.ScreenWidth and dim the host window until the
 * popup is dismissed. Downloads go through xUtils' x.http() into
 * TrackingConfig.DOCUMENT_FILE_PATH, and hiddenKeyboard keeps one InputMethodManager in a static
 * field across calls.
 */
package com.galravio.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.icu.text.SimpleDateFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApplication;
import com.galravio.application.TrackingConfig;
import com.galravio.cloud_lgcl.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Four methods (getDisplayPxWithoutStateBar, lengthDivision, getSoftVersionInt and getSimState)
 * are instance methods and need a CommonUtil object; all the others are static.
 */
public class CommonUtil {
    /**
     * Pattern used by getDateToString; HH gives a 24-hour clock, so an afternoon time prints as 15
     * rather than 03.
     */
    public static final String DF_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Filled on the first hiddenKeyboard call from that call's context and reused by every later
     * call; forceHideKeybord looks up its own local instance instead.
     */
    private static InputMethodManager imm;

    /**
     * 根据包管理器获得version code
     */
    public static int getCurrentVersion(Context context) {

        // Stays 0 when the package lookup throws NameNotFoundException, so 0 marks a failed
        // lookup.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 根据包名获取版本名
     */
    public static String getCurrentVersionName(Context context) {
        // Stays the empty string when the lookup fails.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 根据包名获得应用名
     */
    public static String getApplicationName(Context context) {

        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // Looks up the app's own package; the label comes from getApplicationLabel and is cast
            // to String.
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context
                    .getPackageName(), 0);
        } catch (NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 获得程序私有文件路径
     *
     * @param context
     * @return
     */
    public static String getAPKFilesDir(Context context) {
        // The trailing slash lets callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    // 获得SD卡路径
    public static String getSDCardPath() {
        // Also ends in a slash; storeImageToFile appends Resource.PhotoFilePath to it.
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /**
     * Check if there is any connectivity 相应的manifest权限
     * android.permission.ACCESS_NETWORK_STATE 返回值 true 网络可用 false 网络不可用
     **/
    public static boolean isNetworkConnected(Context context) {
        // Gives true only when the context is non-null, an active network exists and it reports
        // isAvailable; any exception on the way also gives false.
        try {
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    if (mNetworkInfo.isAvailable()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param str 判断json格式是否正确正确，返回true，否则false
     */

    public static boolean isGoodJson(String str) {
        // The string must be non-null because length() is called before any parsing; an empty
        // string gives false.
        if (str.length() == 0) {
            return false;
        }
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(str);
            // Only a JSON object counts: "[1,2]" parses without error but still gives false.
            if (jsonElement.isJsonObject()) {
                return true;
            } else {
                return false;
            }
        } catch (JsonSyntaxException e) {
            System.err.println("不是有效的Json" + e);
            return false;
        }
    }

    /**
     * // 写入xml本地数据
     */
    public static void setPreferences(String key, Object object) {

        // Same file and mode as removeKeyOfPreference and getPreference, so all three work on one
        // store.
        SharedPreferences sp = TrackingApplication.getApplication().getSharedPreferences(Resource.SharedPreferencesFile, Context.MODE_PRIVATE); // 私有数据（存储在应用程序内的文件在已经设置过的文件下，以XML文件格式存储其他操作模式下的实质相同。）
        SharedPreferences.Editor editor = sp.edit();// 获取编辑器

        // The type is chosen from the runtime class: an Integer 5 falls to the final branch and is
        // stored with putInt, while a Double 1.5 also lands there and Integer.parseInt("1.5")
        // throws NumberFormatException. A null object throws NullPointerException at getClass.
        if (object instanceof String) {
            editor.putString(key, object.toString());
        } else if (object.getClass().getSimpleName().equals("Float")) {
            editor.putFloat(key, Float.parseFloat(object.toString()));
        } else if (object.getClass().getSimpleName().equals("Boolean")) {
            editor.putBoolean(key, Boolean.parseBoolean(object.toString()));
        } else if (object.getClass().getSimpleName().equals("Long")) {
            editor.putLong(key, Long.parseLong(object.toString()));
        } else {
            editor.putInt(key, Integer.parseInt(object.toString()));
        }

        // commit writes synchronously on the calling thread; its boolean result is not passed
        // back.
        editor.commit();
    }

    /**
     * 移除指定键的本地数据
     *
     * @param key
     * @return commit成功则为true
     */
    public static boolean removeKeyOfPreference(String key) {
        SharedPreferences sp = TrackingApplication.getApplication().getSharedPreferences(Resource.SharedPreferencesFile, Context.MODE_PRIVATE); // 私有数据（存储在应用程序内的文件在已经设置过的文件下，以XML文件格式存储其他操作模式下的实质相同。）
        SharedPreferences.Editor editor = sp.edit();// 获取编辑器
        // Removing a key that is absent still commits, and the caller receives the commit result.
        editor.remove(key);
        return editor.commit();
    }

    /**
     * // 读取本地xml数据,只能是String,Float,Boolean,Long,integer
     */
    public static Object getPreference(String key, Class<?> type) {

        SharedPreferences sp = TrackingApplication.getApplication().getSharedPreferences(Resource.SharedPreferencesFile, Context.MODE_PRIVATE); // 私有数据（存储在应用程序内的文件在已经设置过的文件下，以XML文件格式存储其他操作模式下的实质相同。）

        // The type must match the one used when storing, because SharedPreferences throws
        // ClassCastException on a mismatch. Missing keys yield "", 0, false, 0L or 0; any class
        // other than the four named ones is read as an int.
        if (type.getSimpleName().equals("String")) {
            return sp.getString(key, "");
        } else if (type.getSimpleName().equals("Float")) {
            return sp.getFloat(key, 0);
        } else if (type.getSimpleName().equals("Boolean")) {
            return sp.getBoolean(key, false);
        } else if (type.getSimpleName().equals("Long")) {
            return sp.getLong(key, 0);
        } else {
            return sp.getInt(key, 0);
        }
    }

    // 获得设备唯一ID
    public static String getDeviceID(Context context) {
        // Tries the telephony device ID first, then Settings.Secure.ANDROID_ID, then the empty
        // string, so the result is never null.
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice;
        if (tm != null) {
            tmDevice = tm.getDeviceId();
        } else {
            tmDevice = null;
        }

        if (tmDevice == null) {
            tmDevice = Settings.Secure.getString(context
                            .getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        // Last fallback, so callers can use the result without a null check.
        if (tmDevice == null) {
            tmDevice = "";
        }
        return tmDevice;

    }

    /**
     * 将图片缓存到本地文件
     *
     * @param bitmap   图片
     * @param fileName 文件名
     */
    public static void storeImageToFile(Bitmap bitmap, String fileName) {
        // A null bitmap writes nothing.
        if (bitmap == null) {
            return;
        }

        try {
            // The target directory sits under external storage; mkdirs also creates any missing
            // parent directories.
            String filePath = CommonUtil.getSDCardPath() + Resource.PhotoFilePath + "/";
            File imgDir = new File(filePath);
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }

            File file = new File(filePath + fileName);// 存在就覆盖

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 将bitmap存进字节输出流里
            byte[] bytes = baos.toByteArray();// 存进字节数组里

            // RandomAccessFile in "rw" mode does not truncate, so the length is set to the new PNG
            // size after writing.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");// "rw"如果文件存在就覆盖，不存在新建
            raf.write(bytes);
            raf.setLength(bytes.length);

            baos.close();
            raf.close();
        } catch (Exception e) {
            // Any failure, such as a missing storage permission, is only printed; the caller gets
            // no signal.
            System.err.println("缓存图片出错：" + e);
        }

    }

    /**
     * 从assets目录下拷贝文件
     *
     * @param assetsFile  assets目录下的文件
     * @param filePathDir 存放的目录
     * @param filename    文件名
     */

    public static boolean copyFileFromAssets(Context context, String assetsFile,
                                             String filePathDir, String filename) {
        try {
            // The directory string must end with a separator, because the file path is formed by
            // plain concatenation.
            String filePath = filePathDir + filename;
            File dir = new File(filePathDir);
            if (!dir.exists()) {// 目录若不存在，则创建
                // mkdir creates only the last directory level, so the parent of filePathDir must
                // already exist.
                dir.mkdir();
            }

            File file = new File(filePath);
            // An existing file is removed first so the copy always starts from an empty file.
            if (file.exists()) {// 文件存在则删除后重新生成
                file.delete();
            }

            InputStream is = context.getAssets().open(assetsFile);
            FileOutputStream fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[8192];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop; the data is copied in chunks
            // of up to 8192 bytes.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
            // true is returned only after the whole asset has been written; any IOException yields
            // false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getScreenWidth(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the metrics of the default display into a fresh DisplayMetrics; getScreenHeight
        // does the same for the height.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Stays -1 when the system has no status_bar_height dimension, so callers can tell
        // "unknown" apart from a real height.
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 获取文字 角度描述
     *
     * @param angle
     * @return 文字描述
     */
    public static String getAngleDecribe(String angle) {
        String result = "北";
        // The angle must be a whole number of degrees. The circle is split into eight 45-degree
        // sectors, with north taking 0-22 and 338-360. Example: "100" falls in 68-112 and gives 东.
        // Values outside 0-360, such as 400 or -5, keep the default 北.
        int anglei = Integer.parseInt(angle);
        if (anglei >= 0 && anglei <= 22 || anglei >= 338 && anglei <= 360) {
            result = "北";
        } else if (anglei >= 23 && anglei <= 67) {
            result = "东北";
        } else if (anglei >= 68 && anglei <= 112) {
            result = "东";
        } else if (anglei >= 113 && anglei <= 157) {
            result = "东南";
        } else if (anglei >= 158 && anglei <= 202) {
            result = "南";
        } else if (anglei >= 203 && anglei <= 247) {
            result = "西南";
        } else if (anglei >= 248 && anglei <= 292) {
            result = "西";
        } else if (anglei >= 293 && anglei <= 337) {
            result = "西北";
        }
        return result;
    }

    /**
     * 获取不含状态栏的屏幕高度
     *
     * @param context
     * @return
     */
    public int[] getDisplayPxWithoutStateBar(Context context) {
        // The context must be an Activity because of the cast; a plain application context throws
        // ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // 屏幕宽度（像素）
        int width = dm.widthPixels;
        // 屏幕高度（像素）
        int height = dm.heightPixels;

        int statueHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statueHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // If the status bar resource is missing, nothing is subtracted. Example: a 1920 px height
        // with a 72 px bar gives 1848.
        height = height - statueHeight;

        return new int[]{width, height};
    }

    public static int[] getDisplayPx(Context context) {
        // The context must be an Activity here as well; the array holds {width, height} in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // 屏幕宽度（像素）
        int width = dm.widthPixels;
        // 屏幕高度（像素）
        int height = dm.heightPixels;

        return new int[]{width, height};
    }

    /**
     * 显示让用户等待的对话框
     *
     * @param context 上下文环境
     * @param tips    提示信息
     * @return 对话框
     */
    public static ProgressDialog showProgressDialog(Context context, String tips) {
        // Shown at once and not cancelable, so the back key does not close it; the caller must
        // keep the returned dialog and dismiss it.
        ProgressDialog pDlg = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        pDlg.setTitle(null);
        pDlg.setMessage(tips);
        pDlg.setCancelable(false);
        pDlg.show();
        return pDlg;
    }

    @SuppressLint("InflateParams")
    public static PopupWindow showDialogPopupWindow(final Activity activity, Object title, String msg, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because the PopupWindow becomes its container.
        final View v = inflater.inflate(R.layout.dialog_common, null);

        // Resource.ScreenWidth must be set before this is called; a 1080 px value gives a 972 px
        // popup.
        final PopupWindow popupWindow = new PopupWindow(v, (int) (Resource.ScreenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title_tv = (TextView) v.findViewById(R.id.dialog_common_title_tv);
        TextView msg_tv = (TextView) v.findViewById(R.id.dialog_common_content_tv);
        TextView cancel_tv = (TextView) v.findViewById(R.id.dialog_common_cancel_tv);
        TextView certain_tv = (TextView) v.findViewById(R.id.dialog_common_certain_tv);
        View devider_v = v.findViewById(R.id.dialog_common_devider_v);

        popupWindow.setContentView(v);
        // The one-button variant: the confirm button and its divider are hidden, so only the
        // cancel button stays visible.
        certain_tv.setVisibility(View.GONE);
        devider_v.setVisibility(View.GONE);


        // String.valueOf accepts any title object; a null title shows the text "null".
        title_tv.setText(String.valueOf(title));
        msg_tv.setText(msg);

        // The popup never dismisses itself, so the caller's listener has to call dismiss to close
        // it and restore the dimmed window.
        cancel_tv.setOnClickListener(listener);

        popupWindow.setOutsideTouchable(false);
        // Focusable lets the popup take the back key, while outside touches do not close it.
        popupWindow.setFocusable(true);

        // 设置背景透明度
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window is dimmed before the popup appears, and the popup is returned without being
        // shown, so the caller must show it, for example with showAtLocation.
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);

        // 设置恢复不透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, whatever the cause, and resets alpha to fully opaque.
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.alpha = 1f;
                activity.getWindow().setAttributes(attrs);
            }
        });

        return popupWindow;
    }

    /**
     * 对话框
     *
     * @param context  上下文环境
     * @param title_id 标题资源id
     * @param msg      对话框提示信息
     * @param listener 监听事件
     * @return 对话框
     */
    @SuppressLint("InflateParams")
    public static Dialog showDialog(Context context, int title_id, String msg,
                                    View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_common, null);
        // R.style.dialog sets the dialog's look; the view is attached before any child lookups so
        // findViewById can find them.
        Dialog dlg = new Dialog(context, R.style.dialog);// 指定style
        dlg.setContentView(v);

        Window windows = dlg.getWindow();
        TextView title_tv = (TextView) windows.findViewById(R.id.dialog_common_title_tv);
        TextView msg_tv = (TextView) windows.findViewById(R.id.dialog_common_content_tv);
        TextView cancel_tv = (TextView) windows.findViewById(R.id.dialog_common_cancel_tv);
        TextView certain_tv = (TextView) windows.findViewById(R.id.dialog_common_certain_tv);
        View devider_v = windows.findViewById(R.id.dialog_common_devider_v);

        // setCancelable(false) also blocks the back key, so only the cancel listener can close the
        // dialog.
        dlg.setCancelable(false);// 设置点击对话框以外的区域对话框不消失
        certain_tv.setVisibility(View.GONE);
        devider_v.setVisibility(View.GONE);

        // This overload takes a string resource ID, so setText(int) resolves it.
        title_tv.setText(title_id);
        msg_tv.setText(msg);

        cancel_tv.setOnClickListener(listener);

        int width = Resource.ScreenWidth;
        LayoutParams layoutParams =  windows.getAttributes();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // The width is 90% of Resource.ScreenWidth and the height follows the content; both are
        // set before show.
        layoutParams.width =  (int) (width * 0.9); // 设置对话框宽度
        windows.setAttributes(layoutParams);

        // Unlike the PopupWindow helpers, this dialog is shown before it is returned.
        dlg.show();

        return dlg;
    }

    /**
     * 对话框
     *
     * @param context      上下文环境
     * @param title        标题
     * @param msg          对话框提示信息
     * @param certainText  确定按钮文字
     * @param listener     监听事件
     * @param isCertainVis 取消按钮是否可见
     */
    @SuppressLint("InflateParams")
    public static PopupWindow showDialogWithCustomSure(final Activity context, String title,
                                                       String msg, String certainText, View.OnClickListener listener,
                                                       boolean isCertainVis) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dialog_common, null);

        // Same sizing as the other popups: 90% of Resource.ScreenWidth.
        final PopupWindow popupWindow = new PopupWindow(v, (int) (Resource.ScreenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title_tv = (TextView) v.findViewById(R.id.dialog_common_title_tv);
        TextView msg_tv = (TextView) v.findViewById(R.id.dialog_common_content_tv);
        TextView cancel_tv = (TextView) v.findViewById(R.id.dialog_common_cancel_tv);
        TextView certain_tv = (TextView) v.findViewById(R.id.dialog_common_certain_tv);

        certain_tv.setText(certainText);
        certain_tv.setVisibility(View.VISIBLE);

        title_tv.setText(title);
        msg_tv.setText(msg);

        // Without a listener, the confirm button simply dismisses the popup; with one, the
        // caller's listener must dismiss it if needed.
        if (listener == null) {
            certain_tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                }
            });
        } else {
            certain_tv.setOnClickListener(listener);
        }

        // The flag controls the visibility of the cancel button, not the confirm button, which is
        // always visible here.
        if (isCertainVis) {
            cancel_tv.setVisibility(View.VISIBLE);
        } else {
            cancel_tv.setVisibility(View.GONE);
        }

        // Cancel always dismisses, which also restores the window alpha through the dismiss
        // listener.
        cancel_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }

        });

        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        // 设置背景透明度
        final WindowManager.LayoutParams lp = context.getWindow().getAttributes();

        // Dims the host window to 60% opacity until dismissal; the popup itself is returned
        // unshown.
        lp.alpha = 0.6f;
        context.getWindow().setAttributes(lp);

        // 设置恢复不透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
                attrs.alpha = 1.0f;
                context.getWindow().setAttributes(attrs);
            }
        });

        return popupWindow;
    }

    /**
     * 对话框
     *
     * @param context      上下文环境
     * @param title        标题
     * @param msg          对话框提示信息
     * @param listener     监听事件
     */
    @SuppressLint("InflateParams")
    public static PopupWindow showDialogWithSure(final Activity context, String title, String msg,
                                                 View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dialog_common, null);

        final PopupWindow popupWindow = new PopupWindow(v, (int) (Resource.ScreenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title_tv = (TextView) v.findViewById(R.id.dialog_common_title_tv);
        TextView msg_tv = (TextView) v.findViewById(R.id.dialog_common_content_tv);
        TextView cancel_tv = (TextView) v.findViewById(R.id.dialog_common_cancel_tv);
        TextView certain_tv = (TextView) v.findViewById(R.id.dialog_common_certain_tv);

        // Two-button variant: both buttons stay visible and keep the texts from the layout.
        certain_tv.setVisibility(View.VISIBLE);

        title_tv.setText(title);
        msg_tv.setText(msg);


        // The confirm action is entirely the caller's; it closes nothing on its own.
        certain_tv.setOnClickListener(listener);
        // Only the cancel button closes this popup automatically.
        cancel_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }

        });

        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        // 设置背景透明度
        final WindowManager.LayoutParams lp = context.getWindow().getAttributes();

        lp.alpha = 0.6f;
        context.getWindow().setAttributes(lp);

        // 设置恢复不透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
                attrs.alpha = 1.0f;
                context.getWindow().setAttributes(attrs);
            }
        });

        return popupWindow;
    }

    /**
     * 对话框
     *
     * @param context        上下文环境
     * @param title_id       对话框标题
     * @param content        对话框提示信息
     * @param sure           确定按钮文字
     * @param cancel         取消按钮文字
     * @param listener_sure  监听事件
     * @param listener_close
     * @return 对话框
     */
    @SuppressLint("InflateParams")
    public static PopupWindow showDialogWithSure(final Activity context, String title_id, String content,
                                                 String sure, String cancel, View.OnClickListener listener_sure, View.OnClickListener listener_close) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dialog_common, null);

        final PopupWindow popupWindow = new PopupWindow(v, (int) (Resource.ScreenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title_tv = (TextView) v.findViewById(R.id.dialog_common_title_tv);
        TextView msg_tv = (TextView) v.findViewById(R.id.dialog_common_content_tv);
        TextView cancel_tv = (TextView) v.findViewById(R.id.dialog_common_cancel_tv);
        TextView certain_tv = (TextView) v.findViewById(R.id.dialog_common_certain_tv);

        certain_tv.setVisibility(View.VISIBLE);

        // Here the title is passed as a String, despite the parameter name.
        title_tv.setText(title_id);
        msg_tv.setText(content);
        certain_tv.setText(sure);
        cancel_tv.setText(cancel);


        // Both buttons run caller listeners and neither dismisses the popup on its own.
        certain_tv.setOnClickListener(listener_sure);
        cancel_tv.setOnClickListener(listener_close);

        // An empty BitmapDrawable is set as the background, and unlike the other popups
        // setOutsideTouchable(false) is not called.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        // 设置背景透明度
        final WindowManager.LayoutParams lp = context.getWindow().getAttributes();

        lp.alpha = 0.6f;
        context.getWindow().setAttributes(lp);

        // 设置恢复不透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
                attrs.alpha = 1.0f;
                context.getWindow().setAttributes(attrs);
            }
        });

        return popupWindow;
    }

    /**
     * GPS信息旋转动画
     */
    public static Animation getRotateAnimation(Context context) {
        // Loads the cloud_progressbar_loading animation; the linear interpolator keeps the
        // rotation speed constant instead of easing at the ends.
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.cloud_progressbar_loading);
        LinearInterpolator lin = new LinearInterpolator();// 设置动画匀速运动
        rotateAnim.setInterpolator(lin);
        return rotateAnim;
    }

    /**
     * 隐藏, 显示软键盘
     *
     * @param context 上下文
     * @param visible true:显示软键盘， false:隐藏软键盘
     * @param view    具有输入焦点的控件
     */
    public static void hiddenKeyboard(Context context, boolean visible, View view) {
        // Lazily created once, then shared across all later calls.
        if (imm == null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Showing with SHOW_FORCED needs a view that can take focus; hiding uses that view's
        // window token, so the view must be attached to a window.
        if (visible)
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 将字符串按一定长度进行分割，用换行符连接
     *
     * @param str
     * @param length
     * @return
     */
    public String lengthDivision(int length, String str) {
        int count;
        // The count is the length divided by the chunk size, rounded up. Example: "abcdefg" with
        // length 3 gives 7 % 3 != 0, so count is 3. length must be positive, and an empty string
        // gives a count of 0, so null is returned.
        if (str.length() != length) {
            if (str.length() % length != 0) {
                count = str.length() / length + 1;
            } else {
                count = str.length() / length;
            }
        } else {
            count = str.length() / length;
        }
        String result = null;
        String tempstr = null;
        String tempstr1 = str;
        for (int i = 0; i < count; ++i) {
            if (tempstr1.length() > 0) {
                // The last chunk may be shorter: for "abcdefg" the third piece is "g".
                int end = tempstr1.length() > length ? length : tempstr1.length();
                tempstr = tempstr1.substring(0, end);
                tempstr1 = tempstr1.substring(end);
            }
            // A newline goes after each piece except the last, so "abcdefg" and 3 give
            // "abc\ndef\ng".
            if (result == null) {

                if (i != count - 1) {
                    result = tempstr + "\n";
                } else {
                    result = tempstr;
                }
            } else {
                if (i != count - 1) {
                    result = result + tempstr + "\n";
                } else {
                    result = result + tempstr;
                }
            }
        }
        return result;

    }

    /**
     * 获取版本号
     *
     * @param activity
     * @return
     */
    public int getSoftVersionInt(Context activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // Drops every non-digit, so a version name of "1.2.3" becomes "123" and then the int
            // 123.
            version = version.replaceAll("[^0-9]", "");
        } catch (NameNotFoundException e) {
            LogUtil.e("NameNotFoundException", e);
        }
        return Integer.parseInt(version);
    }

    /**
     * 获取sim卡状态
     *
     * @return 返回状态 SIM卡状态：SIM_OK、SIM_NO、SIM_UNKNOW
     */
    public String getSimState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only the READY and ABSENT states are told apart; every other state, such as locked or
        // not ready, reports SIM_UNKNOW.
        int simState = telephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            return "SIM_OK";
        } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            return "SIM_NO";
        }
        return "SIM_UNKNOW";
    }

    /**
     * 文件下载
     *
     * @param url
     * @param fileName
     */
    public static <T> Callback.Cancelable DownLoadFile(String url, final String fileName) {
        RequestParams params = new RequestParams(url);
        // With auto-resume, xUtils continues a partially downloaded file instead of starting over.
        params.setAutoResume(true);//设置是否在下载是自动断点续传
        params.setSaveFilePath(TrackingConfig.DOCUMENT_FILE_PATH + fileName);

        // The download runs asynchronously; the returned Cancelable can stop it, and these
        // callbacks only log.
        return x.http().get(params, new Callback.CommonCallback<File>() {

            @Override
            public void onSuccess(File result) {
                LogUtil.i("文件下载成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("文件下载错误" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LogUtil.i("文件下载完成");
            }

        });
    }

    public static <T> Callback.Cancelable DownLoadFile(String url, final String fileName, Callback.ProgressCallback<File> callback) {
        // Same setup as the other overload, but progress and results go to the caller's
        // ProgressCallback.
        RequestParams params = new RequestParams(url);
        params.setAutoResume(true);//设置是否在下载是自动断点续传
        params.setSaveFilePath(TrackingConfig.DOCUMENT_FILE_PATH + fileName);

        return x.http().get(params, callback);
    }

    /**
     * 判断是否合法有效的 tag/alias
     */
    public static boolean isValidTagAndAlias(String s) {
        // Requires one or more characters from the common CJK ideograph range, ASCII letters and
        // digits, and the listed symbols; an empty string fails because of the + quantifier.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|￥¥]+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * 分钟换算为天时分
     *
     * @param times
     * @return
     */
    public static String getTime(String times) {
        // The input is a whole number of minutes. Example: 1500 gives day 1, hour 25 - 24 = 1, min
        // 1500 - 60 - 1440 = 0, so "1天1时0分".
        int time = Integer.parseInt(times);

        Integer day = time / (60 * 24);
        Integer hour = (time / 60) - day * 24;
        Integer min = time - hour * 60 - day * 24 * 60;

        if (day > 0)
            return day + "天" + hour + "时" + min + "分";
        else if (hour > 0)
            return hour + "时" + min + "分";
        else
            return min + "分";
    }

    /**
     * 根据ms获取中文时间 间隔(X天X时X分）
     *
     * @param breakOffTime
     * @return
     */
    public static String getBreakOffTime(long breakOffTime) {
        StringBuffer spacetimes = new StringBuffer();

        final long callTimes = breakOffTime;
        // Integer division drops the remaining seconds and milliseconds.
        final long day = callTimes / (24 * 60 * 60 * 1000);
        final long hour = (callTimes / (60 * 60 * 1000) - day * 24);
        final long min = ((callTimes / (60 * 1000)) - day * 24 * 60 - hour * 60);
        // Zero parts are skipped where possible. Example: 90061000 ms gives 1天1小时1分, exactly
        // 86400000 gives 1天, and anything under a minute gives 0分.
        if (day > 0 && min > 0) {
            spacetimes.append(day + "天");
            spacetimes.append(hour + "小时");
            spacetimes.append(min + "分");
        } else if (day > 0 && min == 0) {
            spacetimes.append(day + "天");
            if (hour > 0) {
                spacetimes.append(hour + "小时");
            }
        } else if (day == 0 && min > 0) {
            if (hour > 0) {
                spacetimes.append(hour + "小时");
            }
            spacetimes.append(min + "分");
        } else {
            if (hour > 0) {
                spacetimes.append(hour + "小时");
            } else {
                spacetimes.append(min + "分");
            }
        }
        return spacetimes.toString();
    }

    /**
     * 判断App是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the top activity of the most recent task against this app's package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }

    /**
     * 强制隐藏软键盘
     */
    public static void forceHideKeybord(Activity activity) {
        try {
            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught and printed, so nothing is hidden.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确定、取消对话框
     *
     * @param context
     * @param title
     * @param content
     * @param positiveClick
     * @param negativeClick
     */
    public static void showAlertDialog(Context context, String title, String content, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick){
        // Shown at once with fixed 确定 and 取消 buttons; a null listener only closes the dialog when
        // its button is pressed.
        new AlertDialog.Builder(context)
                .setTitle(title).setMessage(content).setPositiveButton("确定", positiveClick).setNegativeButton("取消", negativeClick)
                .create()
                .show();
    }

    /**
     * 获取当前进程名
     * @param context
     * @return
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有进程
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        // Matches the current pid against the running processes; the empty string means no match
        // was found.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }


    /**
     * 测算view的宽高
     * @param view
     */
    public static void measureWidthAndHeight(View view) {
        // UNSPECIFIED specs let the view report its natural size, which can then be read through
        // getMeasuredWidth and getMeasuredHeight.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    public static  int dip2px(Context context,float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. Example: 10.3 dp at density
        // 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dipValue * scale + 0.5f);
    }

    private static byte charToByte(char c) {
        // Gives 0-15 for the uppercase hex digits; any other character gives indexOf's -1, which
        // is -1 as a byte.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String getDateToString(long time) {
        Date d=new Date(time);
        // Uses android.icu SimpleDateFormat and the device's default time zone.
        SimpleDateFormat sf=new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        return sf.format(d);
    }

    //double 保存两位小数
    public static String doubleToString(double num){
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }

    /**
     * 去掉经度或纬度为0的点
     * @param json
     * @return
     */
    public static JSONArray changeJSONArray(JSONArray json) {

        // The array is changed in place and returned; after a removal, i is decremented so the
        // element that moved into slot i is checked too.
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.optJSONObject(i);
            // optDouble gives NaN for a missing key, and NaN == 0 is false, so points without "a"
            // or "o" are kept. Example: [{a:0,o:5},{a:1,o:2}] keeps only the second point.
            if (jsonObject.optDouble("a") == 0 || jsonObject.optDouble("o") == 0) {
                json.remove(i);
                i--;
            }
        }
        return json;
    }

    public static String getKeyByValue(Map maps, Object o)
    {
        // The whole map is scanned and each match overwrites key, so the last matching entry in
        // iteration order wins; with no match, "" is returned.
        String key = "";
        Set set = maps.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            Object obj = entry.getValue();
            if (obj != null && obj.equals(o))
            {
                key = entry.getKey();
            }
        }
        return key;
    }

    public static String getNum(String str) {
        String result = "";
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Each non-digit becomes a space, and trim removes the spaces at the ends; the empty pieces
        // between adjacent spaces are skipped.
        // Example: "a12b3" becomes "12 3", which splits into "12" and "3" and is joined back as
        // "123".
        result = m.replaceAll(" ").trim();
        String[] strs = result.split(" ");
        StringBuffer sbf = new StringBuffer();
        for (String str2 : strs) {
            if (str2.length() == 0) {
                continue;
            }
            sbf.append(str2);
            // Each digit run is parsed and printed to standard output; a run beyond the int range
            // makes parseInt throw NumberFormatException.
            int num = Integer.parseInt(str2);
            System.out.println(num);
        }
        return sbf.toString();
    }

}
