/*
 * Shows the stored user accounts in a RecyclerView, one row per DB_USER, with avatar, full name,
 * email and a mark on the logged-in account. The caller supplies the row layout and, through to,
 * the ids of the views inside it. Each view holder looks those ids up once, and onBindViewHolder
 * fills them from the list entry at that position. A listener set before binding is attached to
 * each bound row and receives the row view, its current position and the avatar view for a
 * shared-element transition.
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
import cn.belvitia.model.db.DB_USER;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 账号列表适配器
 */
public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.MyViewHolder> {

    Context context;
    Integer layout;
    /**
     * Held by reference, not copied, and getItemCount reads its size on every call, so the caller
     * must notify the adapter after changing it.
     */
    List<DB_USER> list;
    /**
     * View ids in the order icon, name, email, login status.
     */
    int[] to;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public AccountsAdapter(Context context, List<DB_USER> list, Integer layout, int[] to) {
        super();
        this.context = context;
        this.layout = layout;
        this.list = list;
        this.to = to;
    }

    /**
     * Read at bind time: rows bound while it is null get no click handler until they are bound
     * again.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, View sharedView);
    }

    //自定义Item点击事件
    public void setOnItemClickLitener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, email;
        View status;

        public MyViewHolder(View itemView) {
            super(itemView);
            // to must hold at least four ids, because indexes 0 to 3 are read here.
            icon = (ImageView) itemView.findViewById(to[0]);
            name = (TextView) itemView.findViewById(to[1]);
            email = (TextView) itemView.findViewById(to[2]);
            status = itemView.findViewById(to[3]);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        DB_USER user = list.get(position);
        holder.name.setText(user.getFullname());
        holder.email.setText(user.getEmail());
        holder.icon.setTag(user.getUserprofileimgurl());
        imageLoader.displayImage(user.getUserprofileimgurl(), holder.icon, MyApplication.mOptions);
        // 只有当前登录的账号显示登录标记
        holder.status.setVisibility(user.getIsLogin() ? View.VISIBLE : View.INVISIBLE);

        // Setting the listener later does not reach rows that are already bound until RecyclerView
        // rebinds them.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so a
                    // row that has moved since binding reports where it is now.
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
}
