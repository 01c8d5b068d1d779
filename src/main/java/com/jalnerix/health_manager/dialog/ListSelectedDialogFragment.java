/*
 * A dialog fragment that lists arbitrary objects, one centered text row each, in a
 * SimulateListView. setListItem stores the items and onViewCreated attaches an adapter that reads
 * mItems whenever it draws; nothing notifies the adapter of later changes, so items belong set
 * before the dialog is shown.
 */
package com.jalnerix.health_manager.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;
import com.gartania.frame.core.utils.DimenUtils;
import com.gartania.frame.core.widget.SimulateListView;

public class ListSelectedDialogFragment extends DialogFragment {

    private Object[] mItems;

    /**
     * Keeps the varargs array itself; a call with no arguments stores an empty array, giving zero
     * rows.
     */
    public void setListItem(Object... items) {
        this.mItems = items;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.app_list_item_dialog,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimulateListView listView = view.findViewById(R.id.ll_items);
        listView.setAdapter(new ListAdapter());
    }

    private class ListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null array, the state before setListItem, counts as zero rows.
            return mItems != null ? mItems.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView per row, with convertView never reused; height is 44dp converted to
            // pixels, and the text is the item's toString, so a null item throws
            // NullPointerException.
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DimenUtils.dip2px(parent.getContext(), 44)));
            textView.setText(mItems[position].toString());
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }

}
