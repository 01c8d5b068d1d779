/*
 * Supplies a flow layout with one inflated TextView per tag string and reports taps on a tag by
 * its position. The count is zero when the tag list is null, and the click listener can be set or
 * replaced at any time because it is read at tap time.
 */
package com.jalnerix.health_manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerix.health_manager.R;

import java.util.List;

public class SkillTagAdapter extends FlowlayoutAdapter {
    private final Context mContext;
    private final List<String> tags;
    private OnItemClickListener listener;

    public SkillTagAdapter(Context mContext, List<String> tags) {
        this.mContext = mContext;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // A null list yields zero views, so getView is then never needed.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public View getView(final int position, ViewGroup parent) {
        TextView tvTag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.user_hold_new_tag, parent, false);
        tvTag.setText(tags.get(position));
        // The final position is captured per view, so each tag reports the index it was built for.
        tvTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        return tvTag;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
