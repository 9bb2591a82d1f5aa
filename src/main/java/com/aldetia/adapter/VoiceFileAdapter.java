/*
 * Shows voice-file entries as rows of creation time and duration, with at most one row
 * highlighted. The caller picks that row with setSelectItem, and getView compares each position
 * against it while binding recycled ViewHolder rows.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.bean.VoiceFileItem;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;

import java.util.List;

public class VoiceFileAdapter extends BaseAdapter {

    private Context mContext;
    private List<VoiceFileItem> mList;
    /**
     * -1 matches no position, so no row is highlighted at first. setSelectItem does not refresh
     * the list, so the caller needs a notifyDataSetChanged for a new choice to show.
     */
    private int selectItem = -1;

    public VoiceFileAdapter(Context context, List<VoiceFileItem> dataList) {
        this.mContext = context;
        this.mList = dataList;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        VoiceFileItem voiceFileItem = mList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_file, null);
            holder = new VoiceFileAdapter.ViewHolder();
            holder.tvFileCrateTime = (TextView) convertView.findViewById(R.id.item_voice_file_crateTime);
            holder.tvFileSize = (TextView) convertView.findViewById(R.id.item_voice_file_size);

            convertView.setTag(holder);
        } else {
            holder = (VoiceFileAdapter.ViewHolder) convertView.getTag();
        }

        // The creation time must be a numeric string, since Long.parseLong throws
        // NumberFormatException otherwise and the exception leaves getView.
        holder.tvFileCrateTime.setText("创建时间:" + CommonUtil.getDateToString(Long.parseLong(voiceFileItem.getCrateTime())));
        holder.tvFileSize.setText("时长:" + voiceFileItem.getInterval() + "秒");
        if (position == selectItem) {
            convertView.setBackgroundColor(Color.parseColor("#A7A9AC"));
        } else {
            // Clears the highlight that a recycled row may still carry from an earlier selected
            // position.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvFileCrateTime;
        TextView tvFileSize;
    }
}
