// Stand-in for the multilinechooselib choose layout (not available here): a column of texts, each click toggles one and reports it.
package com.ihidea.multilinechooselib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MultiLineChooseLayout extends LinearLayout {
    public interface onItemClickListener {
        void onItemClick(int index, String text);
    }

    private onItemClickListener listener;

    public MultiLineChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setList(List<String> list) {
        removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final TextView item = new TextView(getContext());
            item.setText(list.get(i));
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(v -> {
                select(item, !item.isSelected());
                if (listener != null) {
                    listener.onItemClick(index, item.getText().toString());
                }
            });
            addView(item);
        }
    }

    /** Marks the item at index as chosen, without telling the listener. */
    public void setIndexItemSelected(int index) {
        select((TextView) getChildAt(index), true);
    }

    private static void select(TextView item, boolean selected) {
        item.setSelected(selected);
        item.setBackgroundColor(selected ? 0xFF7FB8E6 : 0);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<String> getAllItemSelectedTextWithListArray() {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                texts.add(((TextView) getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }
}
