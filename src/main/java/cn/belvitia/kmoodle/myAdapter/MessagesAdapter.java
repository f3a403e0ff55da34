/*
 * RecyclerView adapter for the conversation list, where each entry pairs a contact with the latest
 * message. Binding shows the contact's name and avatar, the message text, its time and the unread
 * count. Messages sent by the current user, read from the cached user JSON, get a ">>" prefix, and
 * rows with unread messages are drawn in fake bold. An optional listener receives the row, its
 * current position and the message view as the shared view.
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
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.local.MessagesListEntity;
import cn.belvitia.model.utils.DateUtil;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MyViewHolder> {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;
    Integer layout;
    List<MessagesListEntity> list;
    /**
     * View ids in order: avatar, name, message text, time, unread count.
     */
    int[] to;
    DB_USER user;
    public MessagesAdapter(Context context, List<MessagesListEntity> list, Integer layout, int[] to){
            this.context=context;
            this.layout=layout;
            this.list=list;
            this.to=to;
            // The current user is used only to detect messages the user sent.
            user = GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_USER), DB_USER.class);
    }

    public void setOnItemClickLitener(MessagesAdapter.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public MessagesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessagesAdapter.MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessagesAdapter.MyViewHolder holder, int position) {
        //显示好友名称和头像
        holder.name.setText(list.get(position).getContactBean().getFullname());
        // A repeat init of the already configured singleton is ignored, so the application-wide
        // configuration still applies.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        holder.icon.setTag(list.get(position).getContactBean().getProfileimageurl());
        imageLoader.displayImage(list.get(position).getContactBean().getProfileimageurl(), holder.icon, MyApplication.mOptions);
        //显示最新消息和更新时间，本人发出的消息加">>"前缀
        if(list.get(position).getMessage().getUseridfrom()!=user.getId()) {
            holder.message.setText(list.get(position).getMessage().getText());
        }else{
            holder.message.setText(">>"+list.get(position).getMessage().getText());
        }
        //设置时间
        holder.time.setText(DateUtil.transformMoodleToSecond(list.get(position).getMessage().getTimecreated()));
        //显示未读的消息数量
        int number=list.get(position).getContactBean().getUnread();
        // Both branches set the count text and all three paints because a recycled holder keeps
        // the bold state of its previous row. Example: 3 unread messages give "3条信息未读" with a bold
        // name, message and time.
        if(number==0){
            holder.num.setText("");
            holder.name.getPaint().setFakeBoldText(false);
            holder.message.getPaint().setFakeBoldText(false);
            holder.time.getPaint().setFakeBoldText(false);
        }else {
            holder.num.setText(String.valueOf(number) + "条信息未读");
            holder.name.getPaint().setFakeBoldText(true);
            holder.message.getPaint().setFakeBoldText(true);
            holder.time.getPaint().setFakeBoldText(true);
        }

        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects items that moved
                    // after binding.
                    int pos = holder.getLayoutPosition();
                    // The message text view is passed as the shared view, matching the shared
                    // parameter of OnItemClickListener.
                    View shared =holder.message;
                    onItemClickListener.onItemClick(holder.itemView, pos,shared);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

  public  class MyViewHolder  extends RecyclerView.ViewHolder{
             MyCircleImageView icon;
             TextView name;
             TextView message;
             TextView time;
             TextView num;
        public MyViewHolder(View itemView){
            super(itemView);
            icon=(MyCircleImageView)itemView.findViewById(to[0]);
           name=(TextView)itemView.findViewById(to[1]);
            message=(TextView)itemView.findViewById(to[2]);
            time=(TextView)itemView.findViewById(to[3]);
            num=(TextView)itemView.findViewById(to[4]);
        }
    }

    //自定义监听器
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        /**
         * 根据自己传入的参数来进行自定义的监听点击事件
         * @param itemView 该条目视图
         * @param position 点击条目的位置
         * @param shared 转场动画视图
         */
        public void onItemClick(View itemView,int position,View shared);
    }
}
