/*
 * Binds a list of course summaries into RecyclerView rows. Each row shows an icon loaded from a
 * URL, the course's full name and its enrolled-user count. The caller supplies the row layout and
 * an array of three view ids, which MyViewHolder reads in the order icon, name, count. A click
 * listener registered through setOnItemClickLitener is attached only to rows bound after it is
 * registered, so it must be set before the list is shown.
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
import cn.belvitia.model.db.DB_COURSE_SUMMARY;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MyCourseAdapter extends RecyclerView.Adapter<MyCourseAdapter.MyViewHolder> {

    Context context;
    Integer layout;
    List<DB_COURSE_SUMMARY> list;
    /**
     * View ids for a row: to[0] is the icon ImageView, to[1] the name TextView and to[2] the count
     * TextView.
     */
    int[] to;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public MyCourseAdapter(Context context, List<DB_COURSE_SUMMARY> list,
                           Integer layout, int[] to) {
        super();
        this.context = context;
        this.layout = layout;
        this.list = list;
        this.to = to;
    }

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
        TextView name, count;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(to[0]);
            name = (TextView) itemView.findViewById(to[1]);
            count = (TextView) itemView.findViewById(to[2]);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(
                LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getFullname());

        // The image loader is re-initialized with a default configuration on every bind, before
        // each image request is made.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));// 初始化imageLoader
        // The icon is tagged with its URL before loading starts, so a recycled holder carries the
        // URL of the course it currently shows.
        holder.icon.setTag(list.get(position).getIconurl());
        imageLoader.displayImage(list.get(position).getIconurl(), holder.icon, MyApplication.mOptions);// 自定义的类

        holder.count.setText("选课人数：" + list.get(position).getEnrolledusercount());

        //此处代码块记得加上，实现点击监听事件。
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so a row moved by later insertions or removals still reports its
                    // current place.
                    int pos = holder.getLayoutPosition();
                    View sharedView = holder.icon;
                    onItemClickListener.onItemClick(holder.itemView, pos, sharedView);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
