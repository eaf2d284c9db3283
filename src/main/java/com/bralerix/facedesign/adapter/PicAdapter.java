/*
 * Binds a list of images to a RecyclerView grid. Each item view is a single ImageView that Glide
 * loads from getImage(position), which subclasses override to read the address out of richer
 * items. A tap reports the holder's current adapter position to an optional listener. type is
 * stored for callers and is not read here.
 */
package com.bralerix.facedesign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.facedesign.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片网格适配器，条目是图片地址
 */
public class PicAdapter extends RecyclerView.Adapter<PicAdapter.ViewHolder> {

    public interface PicAdapterClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;
    /**
     * A raw List, so subclasses can hold any element type; getImage decides how to read each
     * element.
     */
    public List list;
    public String type;//图片类别
    public PicAdapterClickListener listener;

    public PicAdapter(Context context, List list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    public void setListener(PicAdapterClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List list, String type) {
        this.list = list;
        this.type = type;
        // notifyDataSetChanged rebinds every visible cell from the new list.
        notifyDataSetChanged();
    }

    /**
     * 条目要显示的图片地址
     */
    public Object getImage(int position) {
        return list.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_pic must itself be an ImageView, because ViewHolder casts itemView
        // directly.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Glide.with(context).load(getImage(position)).into(holder.imageView);
        // A new listener is set on every bind. It reads getAdapterPosition at click time instead
        // of capturing position, so the index stays correct after items move.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
