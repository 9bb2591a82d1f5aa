/*
 * Binds a list of asterisk-delimited strings to rows that show a status icon, a plate text and a
 * charge reading. Each item splits into at least three parts. Part 0 becomes the plate text, part
 * 2 is shown after "电量:", and part 1 is a comma-separated status triple that getLowPower turns
 * into an icon. getLowPower writes through the shared holder field, so it only works after getView
 * has set holder for the row being bound.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import java.util.List;

public class LowpowerAdapter extends BaseAdapter {
	private final Context context;
	private List<String> list;
	/**
	 * Holder of the row currently being bound; getView assigns it before calling getLowPower,
	 * which reads it.
	 */
	private ViewHolder holder;
	public PopupWindow window;
	private String[] lowPower = null;
	private String lowpowerData=null;
	public LowpowerAdapter(Context context, List<String> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_lowpower_item, parent,
					false);
			holder.ivState = (ImageView) convertView
					.findViewById(R.id.list_lowpower_item_ivstate);
			holder.tvPlate = (TextView) convertView
					.findViewById(R.id.list_lowpower_item_tvplate);
			holder.tvele = (TextView) convertView
					.findViewById(R.id.list_lowpower_item_tvele);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		lowpowerData=list.get(position);
		// A null or empty item skips binding, so a reused row keeps whatever it showed before.
		if(!TextUtils.isEmpty(lowpowerData)){
			// Example: "A*1,1,0*80" gives plate "A", status "1,1,0" and charge "80"; an item with
			// fewer than three parts throws ArrayIndexOutOfBoundsException.
			lowPower=lowpowerData.split("\\*");			
			getLowPower(lowPower[1]);
			
			holder.tvPlate.setText(""+lowPower[0]);
			holder.tvele.setText("电量:"+lowPower[2]);
		}
		return convertView;
	}
	/**
	 * Flags are read by index: 1 is online, 2 is ACC and 0 is alarm. Offline (any data[1] other
	 * than "1") shows the offline icon whatever the other flags are. Example "0,1,0": online, ACC
	 * off, no alarm, so the parking icon.
	 */
	public void getLowPower(String lowpower){
		String[] data=lowpower.split(",");
    	if(data[1].equals("1")){//在线        		
    		if(data[2].equals("1")){//ACC开
    			if(data[0].equals("1")){//报警
    				holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
    			}else{
    				holder.ivState.setImageResource(R.mipmap.ic_car_online);
    			}
    		}else{//ACC关
    			if(data[0].equals("1")){//报警
    				holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
    			}else{
    				holder.ivState.setImageResource(R.mipmap.ic_car_parking);
    			}
    		}
    	}else{
    		holder.ivState.setImageResource(R.mipmap.ic_car_offline);
    	}
	}
	/**
	 * Caches the row's views in the row's tag so findViewById runs once per inflated row.
	 */
	final class ViewHolder {
		private ImageView ivState;
		private TextView tvPlate;
		private TextView tvele;
	}

}
