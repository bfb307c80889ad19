/*
 * Fills a RecyclerView with menu rows, pairing each name with the image resource at the same index
 * in a parallel list. Each row is inflated from home_item, its ViewHolder caches the icon and
 * label views, and a tap passes the row's position to the hosting MainActivity.
 */
package com.valrivia.reduce.compresspdf.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrivia.reduce.compresspdf.free.R;
import com.valrivia.reduce.compresspdf.free.activity.MainActivity;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.Viewholder> {
    private ArrayList<String> menuName;
    private ArrayList<Integer> menuImage;
    private Context mContext;

    /**
     * Both lists are kept by reference and read by index, so menuImage needs at least as many
     * entries as menuName.
     */
    public HomeAdapter(Context context, ArrayList<String> menuName, ArrayList<Integer> menuImage) {
        this.mContext = context;
        this.menuName = menuName;
        this.menuImage = menuImage;
    }

    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        holder.tvMenu.setText(menuName.get(position));
        // The cast needs the context to be a MainActivity, or a tap throws ClassCastException; the
        // position sent is the one bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).onitemclick(position);
            }
        });
        // Disk and memory caching are both off, so every bind reloads the resource.
        Glide.with(mContext).load(menuImage.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).fitCenter().into(holder.ivMenu);
    }

    @Override
    public int getItemCount() {
        return menuName.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {

        private ImageView ivMenu;
        private TextView tvMenu;

        Viewholder(@NonNull View itemView) {
            super(itemView);
            ivMenu = itemView.findViewById(R.id.ivMenu);
            tvMenu = itemView.findViewById(R.id.tvMenu);
        }
    }

}
