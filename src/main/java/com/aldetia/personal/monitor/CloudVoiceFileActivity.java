/*
 * Lists the recorded audio files for the current cloud vehicle and plays the one tapped. A
 * background thread runs getVoiceFile, which loads the file list into list and attaches a
 * VoiceFileAdapter. A tap marks the row, resets the shared MediaPlayer and downloads that file's
 * bytes through getVoiceFileItem. playAmrVoice writes the bytes to a temporary .amr file and
 * startPlaying hands it to the player. onCompletion shows a toast when playback ends, and
 * onDestroy releases the player.
 */
package com.aldetia.personal.monitor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.bean.VoiceFile;
import com.galravio.bean.VoiceFileItem;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.adapter.VoiceFileAdapter;
import com.aldetia.api.CloudRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

/**
 * 录音文件列表
 */
@ContentView(R.layout.activity_cloud_voice_file)
public class CloudVoiceFileActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    Context mContext;
    ListView mListView;
    VoiceFileAdapter mVoiceFileAdapter;
    List<VoiceFileItem> list = new ArrayList<>();
    /**
     * One player shared by every playback; created in onCreate and set to null in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "录音文件", "", null);
        mContext = this;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mListView = (ListView) findViewById(R.id.activity_cloud_voice_file_list);
        linear = (LinearLayout) findViewById(R.id.activity_cloud_voice_file_linear);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        showProgressBar();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter exists once rows are shown, since it is only created for a non-empty
                // list; invalidating redraws the rows so the new selection shows.
                mVoiceFileAdapter.setSelectItem(i);
                mVoiceFileAdapter.notifyDataSetInvalidated();
                // Stops any current playback right away, before the new download returns.
                mediaPlayer.reset();
                getVoiceFileItem(i);
            }
        });

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                getVoiceFile();
            }
        });
        t.start();
    }

    private void getVoiceFileItem(final int position) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("vehicleId", "" + Resource.cloudVehID);
        // The entry's crate-time value doubles as the file identifier for the audio download.
        paramsMap.put("fileId", list.get(position).getCrateTime());
        CloudRequest.sendRequestByte(mContext, "app/App/GetAudioInfo.json", paramsMap, new TrackingRequest.SuccessResponsByteListener() {

            @Override
            public void onResponseByte(byte[] bytes) {
                // The null check drops a download that completes after onDestroy has released the
                // player.
                if (bytes.length > 0 && mediaPlayer != null) {
                    playAmrVoice(bytes);
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {

            // A failed download does nothing: the row stays selected and nothing plays.
            @Override
            public void onErrorResponse(String error) {

            }
        });
    }

    private void getVoiceFile() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("vehicleId", "" + Resource.cloudVehID);
        CloudRequest.sendRecordRequest(mContext, "app/App/AudioInfoList.json", paramsMap, new TrackingRequest.SuccessResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    // Only flag "1" is handled; other flags or a parse error leave the progress
                    // bar showing.
                    if (new JSONObject(response).optString("flag").equals("1")) {
                        Gson gson = new Gson();
                        VoiceFile voiceFile = gson.fromJson(response, VoiceFile.class);
                        list = voiceFile.getObj();

                        // The progress bar is hidden before the size check, so an empty list ends
                        // loading with just a toast.
                        disMissProgressBar();
                        if (list.size() > 0) {
                            mVoiceFileAdapter = new VoiceFileAdapter(mContext, list);
                            mListView.setAdapter(mVoiceFileAdapter);
                        } else {
                            ToastUtil.showShort("没有录音文件!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {

            @Override
            public void onErrorResponse(String error) {
                disMissProgressBar();
                ToastUtil.showShort("获取录音列表失败!");
            }
        });
    }


    private void playAmrVoice(byte[] bytes) {
        File file;
        try {
            // Each playback writes a new temporary file in the external storage root; deleteOnExit
            // removes them only when the VM exits.
            file = File.createTempFile("bsjVoice", ".amr", Environment.getExternalStorageDirectory());
            file.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            // The stream is closed before playing so all bytes are on disk when the player opens
            // the file.
            fos.close();
            startPlaying(file);
        } catch (IOException e) {
            // A write error is logged and nothing plays.
            Log.d("String", "string = " + e.toString());
            e.printStackTrace();
        }
    }

    private void startPlaying(File file) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            mediaPlayer.reset();
            // The player reads through the file descriptor; prepare runs synchronously, and any
            // IOException is ignored, so an unreadable file just does not play.
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放播放器资源
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Called by the player registered in onCreate once a file plays to its end.
        ToastUtil.showShort("播放完毕");
    }

}
