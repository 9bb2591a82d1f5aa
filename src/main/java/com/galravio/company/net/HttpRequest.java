/*
 * Runs HTTP GET requests and file downloads on a cached thread pool and hands their outcomes to a
 * Handler, which calls the shared HttpResult callback on the thread that built this object. Each
 * doSend or downLoadFile call replaces that callback, so the latest caller receives every message
 * that is still pending. destroy clears the callback, after which messages are only logged.
 * downLoadFile works through a list of URLs one at a time: each task starts the next index only
 * after its own file has been written.
 */
package com.galravio.company.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.util.LogUtil;

/**
 * 异步GET请求
 */
public class HttpRequest {
    /*访问结束*/
    public static final int HTTP_DONE = 16;
    /**
     * These codes all count up from HTTP_DONE; handleMessage passes on only HTTP_DONE,
     * HTTP_LOADPERCENT, HTTP_LOADDONE and HTTP_CONNECTFAIL and ignores the rest.
     */
    public static final int HTTP_TIMEOUT = HTTP_DONE + 1;
    public static final int HTTP_CONNECTFAIL = HTTP_DONE + 2;
    public static final int HTTP_NOTSAVE = HTTP_DONE + 3;
    public static final int HTTP_SAVEFAIL = HTTP_DONE + 4;

    /*下载进度*/
    public static final int HTTP_LOADPERCENT = HTTP_DONE + 5;
    /*下载完成*/
    public static final int HTTP_LOADDONE = HTTP_DONE + 6;


    private final Context context;
    private ExecutorService executorService;

    private HttpResult httpResult;
    private String sdPath;
    private File fileSave;

    private FileOutputStream outputStream;
    private HttpURLConnection urlConnection;
    private InputStream inputStream;

    /*原生Handler内存泄露*/
    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler(){

        // Runs on the Handler's Looper thread and casts obj to String, so every forwarded message
        // carries a String or null; HTTP_CONNECTFAIL carries null.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HTTP_DONE || msg.what == HTTP_LOADPERCENT
                    || msg.what == HTTP_LOADDONE || msg.what == HTTP_CONNECTFAIL) {
                // After destroy the callback is null, so results that arrive late are logged
                // rather than delivered.
                if (httpResult != null) {
                    httpResult.result(msg.what, (String) msg.obj);
                } else {
                    Log.i("handleMessage", String.valueOf(msg.obj));
                }
            }
        }
    };


    /**
     * The no-argument Handler binds to the calling thread's Looper, so this object must be built
     * on a thread that has one, usually the main thread.
     */
    public HttpRequest(Context context) {
        this.context = context;
        this.executorService = Executors.newCachedThreadPool();
    }


    /**
     * 发送请求
     */
    public void doSend(final String address, HttpResult result) {
        // The callback is stored in a shared field rather than captured by the task, so a later
        // call can redirect this request's result.
        httpResult = result;
        executorService.execute(new Runnable() {
            public void run() {
                String str1 = executeHttp(address);
                Message message = new Message();
                // A null body means executeHttp failed in some way, including by timing out.
                if (str1 != null) {
                    if (str1.startsWith("\"")) {
                        str1 = str1.substring(1, str1.length());
                    }
                    String str2 = "";
                    if (str1.endsWith("\"")) {
                        str2 = str1.substring(0, str1.length() - 1);
                    } else {
                        str2 = str1;
                    }
                    // Strips one backslash from each escape: `{\"a\":1}` becomes `{"a":1}`, while
                    // each doubled backslash is first swapped for a marker and comes back as a
                    // single one.
                    str2 = str2.replaceAll("\\\\\\\\", "711-2").replaceAll("\\\\\\\\\\\\", "711-3").replaceAll("\\\\\\\\\\\\\\\\", "711-4").replaceAll("\\\\", "")
                            .replaceAll("711-2", "\\\\").replaceAll("711-3", "\\\\\\\\").replaceAll("711-4", "\\\\\\\\\\\\");
                    message.what = HTTP_DONE;
                    message.obj = str2;
                    handler.sendMessage(message);
                } else {
                    // obj stays null here, so the callback receives null as its text.
                    message.what = HTTP_CONNECTFAIL;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Returns the whole body with line breaks dropped, e.g. "a\nb" becomes "ab", or null on any
     * failure; connect and read each wait at most 20 seconds.
     */
    private String executeHttp(final String address) {
        String result = null;
        Message message = new Message();
        try {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);

            InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
                // Waits 10 ms after each line, so bodies with many lines take noticeably longer.
                Thread.sleep(10L);
            }
            result = stringBuffer.toString();
            conn.disconnect();
            inputStreamReader.close();
            bufferedReader.close();
            return result;
        } catch (SocketTimeoutException e) {
            Log.e("executeHttp", "ConnectTimeoutException", e);
            // handleMessage does not forward HTTP_TIMEOUT, so callers see a timeout only as
            // doSend's HTTP_CONNECTFAIL.
            message.what = HTTP_TIMEOUT;
            handler.sendMessage(message);
        } catch (IOException e) {
            // doSend reports the failure, once
            Log.e("executeHttp", "IOException", e);
        } catch (InterruptedException e) {
            Log.e("InterruptedException", "IOException", e);
        }
        return result;
    }


    /**
     * 下载文件
     */
    public void downLoadFile(final List<String> address, final int index, HttpResult httpResult) {
        // Stops the chain once every index has been handled; an empty list does nothing.
        if (index >= address.size()) {
            return;
        }
        this.httpResult = httpResult;
        // The download directory is worked out once and then reused by all later calls and chained
        // indexes.
        if (sdPath == null) {
            String Environment_state = Environment.getExternalStorageState();
            if (Environment_state.equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();//获取 外置 SD 卡根目录
                sdPath = sdDir.toString();
                // Files go under the external storage root, in <package>/apk/.
                sdPath = sdPath + "/" + context.getPackageName() + "/apk/";
                File file = new File(sdPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
        executorService.execute(new Runnable() {
            public void run() {
                Message message = new Message();
                boolean isError = false;
                try {
                    // The file name is the text after the last "/", e.g. ".../app.apk" gives
                    // "app.apk"; an existing file with that name is overwritten.
                    int beginIndex = address.get(index).lastIndexOf("/") + 1;
                    int endIndex = address.get(index).length();
                    String fileName = address.get(index).substring(beginIndex, endIndex);
                    fileSave = new File(sdPath + fileName);
                    if (!fileSave.exists()) {
                        fileSave.createNewFile();
                    }
                    urlConnection = (HttpURLConnection) new URL(address.get(index)).openConnection();
                    // Asking for identity encoding keeps the content length in step with the bytes
                    // read, so the percentage can reach 100.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    inputStream = urlConnection.getInputStream();
                    outputStream = new FileOutputStream(fileSave);
                    int outputUnit = 8192;//读取缓冲区大小
                    int baseLen = 0;//已下载的字节数
                    int readLen;
                    // getContentLength returns -1 when the length is unknown, and then no progress
                    // messages are sent.
                    int count = urlConnection.getContentLength();//总的字节长度，不是M字节长度
                    byte[] buffer = new byte[outputUnit];
                    while ((readLen = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, readLen);
                        Thread.sleep(50L);
                        baseLen = baseLen + readLen;
                        // This httpResult is the method parameter, not the field, so destroy does
                        // not stop progress messages.
                        if (httpResult != null && count > 0) {
                            Message progressMessage = new Message();
                            progressMessage.what = HTTP_LOADPERCENT;
                            // The long cast keeps baseLen*100 from overflowing on large files,
                            // e.g. 4096 of 8192 bytes gives "50".
                            progressMessage.obj = ((long) baseLen * 100 / count) + "";
                            handler.sendMessage(progressMessage);
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    urlConnection.disconnect();
                } catch (FileNotFoundException ex) {
                    LogUtil.e("FileNotFoundException", ex);
                    isError = true;
                } catch (IOException e) {
                    LogUtil.e("IOException", e);
                    isError = true;
                } catch (InterruptedException e) {
                    isError = true;
                }
                if (isError == false) {
                    message.what = HTTP_DONE;
                    message.obj = fileSave.toString();
                    // Passing the parameter callback on sets the field again, so a destroy call
                    // made during a chain is undone when the next file starts.
                    downLoadFile(address, index + 1, httpResult);
                } else {
                    message.what = HTTP_CONNECTFAIL;
                }
                // On success this HTTP_DONE carries the saved file's path and is posted after the
                // next download has been queued.
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Tasks already running go on to finish; only how their results are delivered changes.
     */
    public void destroy() {
        httpResult = null;
    }


}
