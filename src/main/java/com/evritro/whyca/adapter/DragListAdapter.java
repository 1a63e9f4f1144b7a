/*
 * Base list adapter that keeps either a contact list or a string list. update moves one contact to
 * a new position and tells the view to redraw. Its own count, item and view methods report no
 * rows, so a subclass such as FavoriteListAdapter must supply them.
 */
package com.evritro.whyca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evritro.whyca.modal.ShareContactsBean;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShareContactsBean> mDatas;

    private ArrayList<String> mDatasString;


    public DragListAdapter(Context context, ArrayList<ShareContactsBean> mDatas, ArrayList<String> mDatasString) {
        this.context = context;

        // Only one list is stored. The contacts are kept when given; otherwise the strings are
        // kept and mDatas stays null.
        if (mDatas != null) {
            this.mDatas = mDatas;
        } else {
            this.mDatasString = mDatasString;
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Removes the item, then inserts it at newTabPosition, counted after the removal. For example,
     * [A,B,C] with update(0,2) gives [B,C,A]. This needs the contact list, not the string list.
     */
    public void update(int oldTabPosition, int newTabPosition) {
        ShareContactsBean bean = mDatas.get(oldTabPosition);
        mDatas.remove(oldTabPosition);
        mDatas.add(newTabPosition, bean);
        notifyDataSetChanged();

    }
}
