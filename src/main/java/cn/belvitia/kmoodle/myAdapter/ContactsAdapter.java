/*
 * Expandable-list adapter for contacts grouped into named sections. Each group row shows the
 * section name and its member count, and each child row shows a contact's avatar and full name.
 * Rows reuse convertView with a holder kept in the view tag. Avatars load through the global
 * ImageLoader with MyApplication's shared display options.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.mywidget.view.MyCircleImageView;
import cn.belvitia.model.entity.local.ContactsListEntity;
import cn.belvitia.model.entity.net.ContactsEntity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 联系人页面适配器
 */
public class ContactsAdapter extends BaseExpandableListAdapter {
    //图片加载器
    ImageLoader imageLoader= ImageLoader.getInstance();
    Context context;
    List<ContactsListEntity> list;
    Integer layout_parent,layout_child;
    int[] to_parent,to_child;
    /**
     * layout holds the group layout and then the child layout. to_parent holds the name and count
     * view ids, and to_child holds the avatar and name view ids.
     */
    public ContactsAdapter(Context context, List<ContactsListEntity> list, int[] layout, int[] to_parent, int[] to_child) {
        super();
        this.context=context;
        this.list=list;
        this.layout_parent=layout[0];
        this.layout_child=layout[1];
        this.to_parent=to_parent;
        this.to_child=to_child;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose contact list is null reports zero children, so the list never asks
        // getChild for a child of it.
        return list.get(groupPosition).getContactBeans()!=null?list.get(groupPosition).getContactBeans().size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getContactBeans().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups; for example, the first child
        // of every group has id 0.
        return groupPosition;
    }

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
        //得到父适配器
        ParentViewHolder parentViewHolder=null;
        // Views are inflated and looked up only when no recycled row is offered; otherwise the
        // holder comes back from the tag.
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(layout_parent, parent, false);
            parentViewHolder = new ParentViewHolder();
            parentViewHolder.name = (TextView) convertView.findViewById(to_parent[0]);
            parentViewHolder.count = (TextView) convertView.findViewById(to_parent[1]);
            convertView.setTag(parentViewHolder);
        }else {
            parentViewHolder=(ParentViewHolder) convertView.getTag();
        }
        ContactsListEntity listEntity=(ContactsListEntity)getGroup(groupPosition);
        parentViewHolder.name.setText(listEntity.getName());
        // The count mirrors getChildrenCount: the size of the contact list, or "0" when it is
        // null.
        parentViewHolder.count.setText(listEntity.getContactBeans()!=null?String.valueOf(listEntity.getContactBeans().size()):"0");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //得到子适配器
        ChildViewHolder childViewHolder=null;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(layout_child,parent,false);
            childViewHolder=new ChildViewHolder();
            childViewHolder.icon = (MyCircleImageView) convertView.findViewById(to_child[0]);
            childViewHolder.username= (TextView) convertView.findViewById(to_child[1]);
            //绑定
            convertView.setTag(childViewHolder);
        }else{
            childViewHolder=(ChildViewHolder)convertView.getTag();
        }
        ContactsEntity.ContactBean bean=(ContactsEntity.ContactBean)getChild(groupPosition,childPosition);
        // A repeat init on the already configured singleton is ignored by the library, so
        // MyApplication's configuration still applies.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        //设置头像
        childViewHolder.icon.setTag(bean.getProfileimageurl());
        imageLoader.displayImage(bean.getProfileimageurl(), childViewHolder.icon, MyApplication.mOptions);
        //设置用户名
        childViewHolder.username.setText(bean.getFullname());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 父适配器显示
     */
        private class ParentViewHolder{
        private TextView name=null;
        private TextView count=null;
    }

    /**
     * 子适配器显示
     */
    private class ChildViewHolder{
        private MyCircleImageView icon=null;
        private TextView  username=null;
    }
}
