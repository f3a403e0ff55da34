/*
 * Lists course categories in a RecyclerView, each row with an icon, a name and a course count. The
 * caller gives the row layout and three view ids. Each holder resolves them once, and
 * onBindViewHolder fills them from the DB_COURSE_CATEGORY at that position, loading the icon
 * asynchronously with the shared ImageLoader. Clicks go to a listener set before binding, which
 * receives the row view and its current position.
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
import cn.belvitia.model.db.DB_COURSE_CATEGORY;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 课程分类适配器
 */
public class SchoolCategoryAdapter extends RecyclerView.Adapter<SchoolCategoryAdapter.MyViewHolder> {

    Context context;
    Integer layout;
    /**
     * Not copied; the row count is read from it on every call, so callers must notify the adapter
     * after changing it.
     */
    List<DB_COURSE_CATEGORY> list;
    /**
     * View ids in the order icon, name, course count.
     */
    int[] to;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public SchoolCategoryAdapter(Context context, List<DB_COURSE_CATEGORY> list, Integer layout, int[] to) {
        super();
        this.context = context;
        this.layout = layout;
        this.list = list;
        this.to = to;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    //自定义Item点击事件
    public void setOnItemClickLitener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, num;

        public MyViewHolder(View itemView) {
            super(itemView);
            // findViewById gives null when the layout lacks an id, and binding that row then
            // throws.
            icon = (ImageView) itemView.findViewById(to[0]);
            name = (TextView) itemView.findViewById(to[1]);
            num = (TextView) itemView.findViewById(to[2]);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        DB_COURSE_CATEGORY category = list.get(position);
        holder.name.setText(category.getName());
        holder.icon.setTag(category.getIconurl());
        imageLoader.displayImage(category.getIconurl(), holder.icon, MyApplication.mOptions);
        // The count is appended after a fixed label, e.g. a count of 12 shows "课程数：12".
        holder.num.setText("课程数：" + category.getCoursecount());

        // Rows bound while no listener is set stay without a click handler until they are bound
        // again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at click time, so rows that have moved report where
                    // they are now.
                    onItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
