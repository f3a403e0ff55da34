/*
 * Shows blocked users as rows with an avatar and a full name in a RecyclerView, using a row layout
 * and view ids given by the caller. onCreateViewHolder inflates the layout, and the holder
 * resolves the two ids once. onBindViewHolder fills them from the BlocksEntity.UsersBean at that
 * position and loads the avatar through the shared ImageLoader with the app-wide display options.
 * If a click listener was set before binding, each row reports its clicks with the avatar as the
 * shared view.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.model.entity.net.BlocksEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 屏蔽列表适配器
 */
public class BlocksAdapter extends RecyclerView.Adapter<BlocksAdapter.MyViewHolder> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;
    Integer layout;
    /**
     * Kept by reference, and the row count follows its current size, so changes need a notify call
     * on the adapter.
     */
    List<BlocksEntity.UsersBean> list;
    /**
     * View ids in the order icon, name.
     */
    int[] to;

    public BlocksAdapter(Context context, List<BlocksEntity.UsersBean> list, Integer layout, int[] to) {
        this.context = context;
        this.layout = layout;
        this.list = list;
        this.to = to;
    }

    /**
     * Takes effect only for rows bound after this call, because onBindViewHolder checks the field
     * when it attaches the handlers.
     */
    public void setOnItemClickLitener(BlocksAdapter.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        //显示用户名称和头像
        holder.name.setText(list.get(position).getFullname());
        holder.icon.setTag(list.get(position).getProfileimageurl());
        // The image loads asynchronously with MyApplication.mOptions, so the avatar can appear
        // after the name.
        imageLoader.displayImage(list.get(position).getProfileimageurl(), holder.icon, MyApplication.mOptions);

        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading getLayoutPosition at click time keeps the reported index right if
                    // rows moved after this holder was bound.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos, holder.icon);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            // to needs at least two ids, avatar first and name second.
            icon = (ImageView) itemView.findViewById(to[0]);
            name = (TextView) itemView.findViewById(to[1]);
        }
    }

    //自定义监听器
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * @param itemView 该条目视图
         * @param position 点击条目的位置
         * @param shared   转场动画视图（头像）
         */
        public void onItemClick(View itemView, int position, View shared);
    }
}
