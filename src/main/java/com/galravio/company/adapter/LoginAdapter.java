/*
 * Lists login entries, where each list element is a JSON object string whose account field is
 * shown as one fixed-height row. The string is parsed again on every getView call. A tap hands the
 * whole unparsed string to LoginResult.result, so the receiver gets every field and not just the
 * account.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.LoginResult;
import com.galravio.util.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAdapter extends BaseAdapter {

    private ViewHolder holder;

    private final Context context;
    /**
     * Elements are JSON object texts; the adapter keeps this list and reads it on every bind and
     * every tap.
     */
    private final List<String> list;
    private final int[] displayPx;
    private LoginResult result;

    public LoginAdapter(Context context, List<String> list, LoginResult result){
        this.context=context;
        this.list=list;
        this.result=result;
        displayPx=new CommonUtil().getDisplayPxWithoutStateBar(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        JSONObject json=null;
        // A parse failure is only printed and leaves json null.
        try {
            json= new JSONObject(list.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.username_list_item, parent, false);
            // Height is displayPx[1]/15 and the text size a third of that by integer division:
            // 1350 gives 90 px rows and 30 px text.
            int itemheight=displayPx[1]/15;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemheight));
            holder.username=(TextView)view.findViewById(R.id.username);
            holder.username.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1]/15/3);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Reads list.get(position) at tap time, so the current element is passed; a null result
        // makes the tap do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(result!=null)
                    result.result(list.get(position));

            }
        });
        holder.username.setText(json.optString("account"));

        return view;
    }

    final class ViewHolder{
        private TextView username;
    }
}
