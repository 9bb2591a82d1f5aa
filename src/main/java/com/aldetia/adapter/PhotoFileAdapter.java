/*
 * Fills list rows from a List of PhotoFileList beans. Each row shows an image loaded through Glide
 * plus labelled capture time and size strings. Views are inflated once per row and their holder is
 * kept in the tag.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.bean.PhotoFileList;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 备注：照片适配器
 */
public class PhotoFileAdapter extends BaseAdapter {

    private Context mContext;
    private List<PhotoFileList> mList;

    public PhotoFileAdapter(Context context, List<PhotoFileList> list) {
        mList = list;
        mContext = context;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoFileList photoFileList = null;
        photoFileList = mList.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_file, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_photo_file_img);
            viewHolder.tvPhotoCrateTime = (TextView) convertView.findViewById(R.id.item_photo_file_crateTime);
            viewHolder.tvPhotoSize = (TextView) convertView.findViewById(R.id.item_photo_file_size);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // thumbnail(0.2f) makes Glide show a request at a fifth of the view size while the full
        // image from getImgUrl loads.
        Glide.with(mContext).load(photoFileList.getImgUrl()).thumbnail(0.2f).into(viewHolder.ivPhoto);
        // getCrateTime must be a decimal number string, or Long.parseLong throws
        // NumberFormatException; the parsed value goes to CommonUtil.getDateToString for display.
        viewHolder.tvPhotoCrateTime.setText("拍照时间:  " + CommonUtil.getDateToString(Long.parseLong(photoFileList.getCrateTime())));
        // getSize is divided by 1000 before formatting, so "2048" reaches
        // CommonUtil.doubleToString as 2.048 and is followed by KB; a non-numeric size makes
        // parseDouble throw.
        viewHolder.tvPhotoSize.setText("图片大小:  " + CommonUtil.doubleToString(Double.parseDouble(photoFileList.getSize()) / 1000) + "KB");

        return convertView;
    }


    static class ViewHolder {
        ImageView ivPhoto;
        TextView tvPhotoCrateTime;
        TextView tvPhotoSize;
    }
}
