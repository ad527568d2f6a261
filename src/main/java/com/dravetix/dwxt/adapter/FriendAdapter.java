/*
 * Shows UserVO rows from the adapter's own list in a RecyclerView. setData replaces that list's
 * contents and redraws every row. The locate control calls the listener with the row's user name
 * and raw remark.
 */
package com.dravetix.dwxt.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.net.net.common.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend rows: remark (or a placeholder), phone and a locate control.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
    private final Context context;
    /**
     * Final and owned by the adapter; setData copies into it, so later changes to the list that
     * was passed in do not show.
     */
    private final List<UserVO> data = new ArrayList<>();
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnLocateListener onLocateListener;

    public interface OnLocateListener {
        void onLocate(String userName, String remark);
    }

    public FriendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UserVO> list) {
        // Clearing before adding makes each call replace the rows rather than append; an empty
        // list empties the view.
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The live list: changes to it show after a notify.
     */
    public List<UserVO> getData() {
        return data;
    }

    public void setOnLocateListener(OnLocateListener onLocateListener) {
        this.onLocateListener = onLocateListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserVO user = data.get(position);
        // An empty or null remark shows a placeholder label, but the listener still receives the
        // real remark, which may be empty.
        holder.nameView.setText(TextUtils.isEmpty(user.getRemark()) ? "还未命名" : user.getRemark());
        holder.phoneView.setText(user.getUserName());
        // The listener field is read at tap time, so a listener set after binding still takes
        // effect.
        holder.locateView.setOnClickListener(v -> {
            if (onLocateListener != null) {
                onLocateListener.onLocate(user.getUserName(), user.getRemark());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView phoneView;
        final View locateView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            phoneView = itemView.findViewById(R.id.tvPhone);
            locateView = itemView.findViewById(R.id.tvLocate);
        }
    }
}
