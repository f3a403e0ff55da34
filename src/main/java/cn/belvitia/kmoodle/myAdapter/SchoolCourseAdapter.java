/*
 * Runs the parent's binding first, then fills the view at to[3] with the course start date
 * formatted as yyyy-MM-dd.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.content.Context;
import android.widget.TextView;

import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.utils.DateUtil;

import java.util.List;

/**
 * 学校课程适配器：与MyCourseAdapter相同，另显示开课时间（to[3]）
 */
public class SchoolCourseAdapter extends MyCourseAdapter {

    public SchoolCourseAdapter(Context context, List<DB_COURSE_SUMMARY> list,
                               Integer layout, int[] to) {
        super(context, list, layout, to);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Looked up on every bind rather than in the holder, so the row layout must contain a
        // TextView with the id to[3].
        TextView start = (TextView) holder.itemView.findViewById(to[3]);
        start.setText("开课时间：" + DateUtil.transformMoodleToTimeByUsers(list.get(position).getStartdate(), "yyyy-MM-dd"));
    }
}
