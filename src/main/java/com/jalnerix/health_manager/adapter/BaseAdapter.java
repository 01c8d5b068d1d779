/*
 * Generic RecyclerView adapter that inflates one layout for every item and leaves data binding to
 * the subclass's convert. Each ViewHolder caches its child views by id, so repeated binds skip
 * findViewById. Item clicks are resolved to the holder's current adapter position and passed to
 * one optional listener. The data list is held by reference and replaced as a whole through
 * refresh.
 */
package com.jalnerix.health_manager.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 单一布局的通用 RecyclerView Adapter，子类在 convert 中绑定数据。
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    private final int mLayoutId;
    private ItemClickListener mItemClickListener;

    /**
     * datas 可以为 null，按空列表处理
     */
    public BaseAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        // The click listener is attached once per holder, at creation, and reads the position at
        // click time, so a recycled holder reports the item it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION is reported while an item is being removed or before the next layout
                // pass, and such clicks are dropped.
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // convert receives the whole list plus the index and picks its own item from it.
        convert(holder, mDatas, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so convert is never called with a null list.
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(ViewHolder holder, List<T> datas, int position);

    /**
     * 直接持有传入的列表（不复制），null 显示为空
     */
    public void refresh(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface ItemClickListener {
        void onClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The cache lives as long as the holder. An id that is not found is stored as null and
         * looked up again on the next call.
         */
        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder setText(int viewId, CharSequence text) {
            // The unchecked cast in getView means a viewId that is not a TextView fails here with
            // a ClassCastException.
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }
    }
}
