/*
 * Lists calendar events by name in a RecyclerView, one row per DB_EVENT. The caller gives the row
 * layout and the id of the TextView that holds the name. Each holder finds that view once, and
 * onBindViewHolder sets the event name into it. A click listener set before binding receives the
 * row view and its current position.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belvitia.model.db.DB_EVENT;

import java.util.List;

/**
 * 日程列表适配器
 */
public class MyCalendarAdapter extends RecyclerView.Adapter<MyCalendarAdapter.MyViewHolder> {

    Context context;
    Integer layout;
    /**
     * The same list the caller passed in; getItemCount follows its size, so edits need notify
     * calls.
     */
    List<DB_EVENT> list;
    /**
     * View ids: the event name.
     */
    int[] to;

    public MyCalendarAdapter(Context context, List<DB_EVENT> list, Integer layout, int[] to) {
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
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Only to[0] is read, and any further ids are ignored.
            name = (TextView) itemView.findViewById(to[0]);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.name.setText(list.get(position).getName());

        // A null listener leaves the row without a click handler, and a listener set later does
        // not reach rows that are already bound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the index matches the row's
                    // present place.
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
