/*
 * Feeds a course's content into an ExpandableListView. Each CourseContentEntity is a group row
 * showing its name and module count, and each of its modules is a child row showing an animated
 * SVG icon and the module name. Layouts arrive as a two-entry array, parent first and child
 * second, and view ids as one array per level. The get*View methods read those ids once when they
 * inflate a row and cache the views in a holder stored as the view's tag. Later calls with a
 * recycled convertView reuse that holder instead of searching the view tree again.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.belvitia.kmoodle.tools.RUtils;
import cn.belvitia.model.entity.net.CourseContentEntity;

import com.eftimoff.androipathview.PathView;

import java.util.List;

public class MyCourseContentListAdapter extends BaseExpandableListAdapter {

    Context context;
    List<CourseContentEntity> list;
    /**
     * to_parent holds the group name id then the count id; to_child holds the PathView id then the
     * module name id.
     */
    int[] to_parent, to_child;
    Integer layout_parent, layout_child;

    public MyCourseContentListAdapter(Context context,
                                      List<CourseContentEntity> list, int[] layout, int[] to_parent,
                                      int[] to_child) {
        super();
        this.context = context;
        this.list = list;
        this.layout_parent = layout[0];
        this.layout_child = layout[1];
        this.to_parent = to_parent;
        this.to_child = to_child;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose module list is empty has no children and cannot be expanded into any rows.
        return list.get(groupPosition).getModules().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getModules().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are the child positions themselves, so they restart at 0 in every group; group ids
     * are likewise the group positions.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ParentViewHolder holder;// 引用的实例
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout_parent, parent, false);
            holder = new ParentViewHolder();
            holder.name = (TextView) convertView.findViewById(to_parent[0]);
            holder.count = (TextView) convertView.findViewById(to_parent[1]);
            convertView.setTag(holder);// 因为convertView是listView的Item的view对象，所以我们可以给他任意设置一个在ViewHolder中定义的tag
        } else {
            holder = (ParentViewHolder) convertView.getTag();// 重新获取保存的ViewHolder对象
        }

        CourseContentEntity courseContentEntity = (CourseContentEntity) getGroup(groupPosition);

        holder.name.setText(courseContentEntity.getName());
        // The count is the number of modules in the section, so a section with 3 modules displays
        // "3".
        holder.count.setText(String.valueOf(courseContentEntity.getModules().size()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;// 引用的实例

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout_child, parent, false);
            holder = new ChildViewHolder();
            holder.pathView = (PathView) convertView.findViewById(to_child[0]);
            holder.name = (TextView) convertView.findViewById(to_child[1]);
            convertView.setTag(holder);// 因为convertView是listView的Item的view对象，所以我们可以给他任意设置一个在ViewHolder中定义的tag
        } else {
            holder = (ChildViewHolder) convertView.getTag();// 重新获取保存的ViewHolder对象
        }

        CourseContentEntity.ModulesBean modulesBean = (CourseContentEntity.ModulesBean) getChild(groupPosition, childPosition);

        // The SVG resource is looked up by RUtils from the module's modname, its type, rather than
        // from its display name.
        holder.pathView.setSvgResource(new RUtils().parseRawIcon(modulesBean.getModname()));
        holder.pathView.setFillAfter(true);
        holder.pathView.useNaturalColors();
        // The path animation restarts with no delay and runs for 800 ms every time a child view is
        // bound, including when a recycled row scrolls back into view. setFillAfter(true) keeps
        // the paths filled once drawing ends.
        holder.pathView.getPathAnimator()
                .delay(0)
                .duration(800)
                .interpolator(new AccelerateDecelerateInterpolator())
                .start();

        holder.name.setText(modulesBean.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every module row receive click events from the list.
        return true;
    }

    private class ParentViewHolder {
        private TextView name = null;
        private TextView count = null;
    }

    private class ChildViewHolder {
        private TextView name = null;
        private PathView pathView = null;
    }

}
