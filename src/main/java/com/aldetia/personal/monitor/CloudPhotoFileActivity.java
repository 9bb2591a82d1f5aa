/*
 * Shows the images stored for the current cloud vehicle, and tapping a row opens that image
 * enlarged in a dialog. onCreate shows the progress bar and starts a thread that calls
 * getPhotoFile, which loads the file list into list and calls getPhotoFileItem once per entry.
 * Each downloaded image is wrapped in a PhotoFileList and appended to imgList by showImageView.
 * Once imgList is as long as list, it is sorted and given to PhotoFileAdapter. Tapped positions
 * index imgList in its sorted order.
 */
package com.aldetia.personal.monitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.bean.PhotoFile;
import com.galravio.bean.PhotoFileItem;
import com.galravio.bean.PhotoFileList;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.adapter.PhotoFileAdapter;
import com.aldetia.api.CloudRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

/**
 * 图片列表
 */
@ContentView(R.layout.activity_cloud_photo_file)
public class CloudPhotoFileActivity extends BaseActivity {
    Context mContext;
    ListView mListView;
    PhotoFileAdapter mPhotoFileAdapter;
    /**
     * Server file entries; replaced wholesale by the list response and read by index when
     * downloading and wrapping each image.
     */
    List<PhotoFileItem> list = new ArrayList<>();
    /**
     * Downloaded images, appended in whatever order responses arrive and sorted only once all have
     * arrived.
     */
    List<PhotoFileList> imgList = new ArrayList<>();
    private LinearLayout linear;
    Dialog mImageDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "照片列表", "", null);
        mContext = this;
        mListView = (ListView) findViewById(R.id.activity_cloud_photo_file_list);
        linear = (LinearLayout) findViewById(R.id.activity_cloud_photo_file_linear);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // Stays visible until every image is in, the list is empty, or a request fails.
        showProgressBar();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is built on imgList, so the tapped index picks from the sorted
                // images, not from list.
                showDialogImage(i);
            }
        });

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                getPhotoFile();
            }
        });
        t.start();
    }

    private void showDialogImage(int position) {
        mImageDialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
        mImageDialog.setContentView(R.layout.dialog_show_image);
        ImageView ivImage = (ImageView) mImageDialog.findViewById(R.id.iv_big_image);
        // load receives what showImageView stored through setImgUrl, namely the downloaded image
        // bytes, so the image comes from memory.
        Glide.with(mContext).load(imgList.get(position).getImgUrl()).into(ivImage);
        mImageDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wl = mImageDialog.getWindow().getAttributes();
        // Window x/y are offsets from the dialog's gravity position, here moving it 40 pixels
        // vertically.
        wl.x = 0;
        wl.y = 40;
        mImageDialog.onWindowAttributesChanged(wl);
        mImageDialog.show();
    }

    private void getPhotoFileItem(final int position) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("vehicleId", "" + Resource.cloudVehID);
        // The entry's crate-time value is sent as the file identifier for the byte download.
        paramsMap.put("fileId", list.get(position).getCrateTime());
        CloudRequest.sendRequestByte(mContext, "app/App/GetImgFileStream.json", paramsMap, new TrackingRequest.SuccessResponsByteListener() {

            @Override
            public void onResponseByte(byte[] bytes) {
                if (bytes.length > 0) {
                    showImageView(position, bytes);
                }
            }

        }, new TrackingRequest.ErrorResponseListener() {

            @Override
            public void onErrorResponse(String error) {
                // Hides the progress bar even while other image downloads may still be pending.
                disMissProgressBar();
                ToastUtil.showShort("图片加载失败!");
            }
        });
    }

    private void showImageView(final int position, byte[] bytes) {
        PhotoFileList photoFileList = new PhotoFileList();
        photoFileList.setCrateTime(list.get(position).getCrateTime());
        photoFileList.setSize(list.get(position).getSize());
        photoFileList.setImgUrl(bytes);
        imgList.add(photoFileList);

        // The grid is built only once every image download has returned; a failed request ends
        // loading with a toast, and an empty body means the count never matches and the progress bar stays.
        if (imgList.size() == list.size()) {
            // Order comes from PhotoFileList's own natural ordering, so list order no longer
            // depends on arrival order.
            Collections.sort(imgList);
            disMissProgressBar();
            mPhotoFileAdapter = new PhotoFileAdapter(mContext, imgList);
            mListView.setAdapter(mPhotoFileAdapter);
        }
    }

    private void getPhotoFile() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("vehicleId", "" + Resource.cloudVehID);
        CloudRequest.sendRecordRequest(mContext, "app/App/ImgFileInfoList.json", paramsMap, new TrackingRequest.SuccessResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    // The flag is compared as the string "1"; any other flag does nothing, leaving
                    // the progress bar up, and a parse error is only printed.
                    if (new JSONObject(response).optString("flag").equals("1")) {
                        Gson gson = new Gson();
                        PhotoFile photoFile = gson.fromJson(response, PhotoFile.class);
                        list = photoFile.getList();

                        if (list.size() > 0) {
                            // One download is sent per entry, each remembering its index, so
                            // replies can arrive in any order.
                            for (int i = 0; i < list.size(); i++) {
                                getPhotoFileItem(i);
                            }
                        } else {
                            disMissProgressBar();
                            ToastUtil.showShort("没有图片文件!");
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
                ToastUtil.showShort("获取图片列表失败!");
            }
        });
    }
}
