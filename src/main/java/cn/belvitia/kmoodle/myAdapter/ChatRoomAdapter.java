/*
 * RecyclerView adapter for a chat conversation in which every row layout holds both a sent bubble
 * and a received bubble. Binding shows one and hides the other, depending on whether the message's
 * sender id matches the current user read from the cached user JSON. Avatars load through the
 * global ImageLoader with the shared display options, and a timestamp appears on every fifth row.
 * An optional click listener receives the row view and its current position.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.mywidget.view.MyCircleImageView;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.utils.DateUtil;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 聊天信息适配器
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.MyViewHolder> {
    //图片加载器
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;
    Integer layout;
    List<DB_MESSAGE> list;
    /**
     * View ids in fixed order: my avatar, my text, other's avatar, other's text, my bubble,
     * other's bubble, time label.
     */
    int[] to;
    DB_USER user;
    /**
     * Profile of the other participant; it must be set with setOther before any message not sent
     * by the current user is bound.
     */
    ContactsEntity.ContactBean other;
    /**
     * Holds the list size at construction modulo 5, and rows whose position has the same remainder
     * show a time. Example: 12 messages give 2, so positions 2 and 7 show times, which anchors the
     * times to the end of the list. The value is not recomputed if the list later grows.
     */
    int flag=1;
    public  ChatRoomAdapter(Context context, List<DB_MESSAGE> list, Integer layout, int[] to) {
        this.context=context;
        this.list=list;
        this.layout=layout;
        this.to=to;
        // The current user decides which bubble each message uses.
        user= GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_USER),DB_USER.class);
        //什么时候显示时间信息
        flag=list.size()%5;
    }

    public void setOnItemClickLitener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }
    //设置参与者配置
    public void setOther(ContactsEntity.ContactBean other) {
        this.other = other;
    }

    //创建控件容器视图
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    //绑定
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // MyApplication has already configured the singleton, and the library ignores a second
        // init, so that configuration stays in effect.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        DB_MESSAGE message=list.get(position);
        //显示本人与好友信息
        if(message.getUseridfrom()==user.getId()){
                // Both visibilities are set in each branch because a recycled holder keeps
                // whatever the previous message left.
                holder.chat_me.setVisibility(View.VISIBLE);
                holder.chat_other.setVisibility(View.GONE);
                holder.icon_me.setTag(user.getUserprofileimgurl());
                imageLoader.displayImage(user.getUserprofileimgurl(), holder.icon_me, MyApplication.mOptions);
                holder.text_me.setText(message.getText());
        }else{
                holder.chat_other.setVisibility(View.VISIBLE);
                holder.chat_me.setVisibility(View.GONE);
                holder.icon_other.setTag(other.getProfileimageurl());
                imageLoader.displayImage(other.getProfileimageurl(), holder.icon_other, MyApplication.mOptions);
                holder.text_other.setText(message.getText());
        }
        //5条消息间隔显示时间
        if(position%5==flag){
            holder.message_time.setText(DateUtil.transformMoodleToTimeByUsers(list.get(position).getTimecreated(), "MM月dd日 hh:mm:ss"));
            // Timestamped rows get 50 px of bottom padding; other rows reset text and padding so a
            // recycled holder does not keep them.
            holder.message_time.setPadding(0,0,0,50);
        }else{
            holder.message_time.setText("");
            holder.message_time.setPadding(0,0,0,0);
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it follows insertions made
                    // after this binding.
                    int pos = holder.getLayoutPosition();
                    View shared =holder.itemView;
                    onItemClickListener.onItemClick(holder.itemView, pos,shared);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
               MyCircleImageView icon_me;
               TextView text_me;
               MyCircleImageView icon_other;
               TextView text_other;
               View chat_me;
               View chat_other;
               TextView message_time;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon_me = (MyCircleImageView) itemView.findViewById(to[0]);
            text_me = (TextView) itemView.findViewById(to[1]);
            icon_other = (MyCircleImageView) itemView.findViewById(to[2]);
            text_other = (TextView) itemView.findViewById(to[3]);
            chat_me=itemView.findViewById(to[4]);
            chat_other=itemView.findViewById(to[5]);
            message_time=(TextView)itemView.findViewById(to[6]);
        }
    }

    //自定义监听器
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        /**
         * 根据自己传入的参数来进行自定义的监听点击事件
         * @param itemView 该条目视图
         * @param position 点击条目的位置
         * @param shared  可以对要显示的视图动画（普通动画、转场动画）
         */
        public void onItemClick(View itemView,int position,View shared);
    }
}
