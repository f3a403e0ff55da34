/*
 * RecyclerView adapter for the files in a course folder. Each row shows the file icon and name,
 * plus a status icon that marks whether the file's cache path exists according to DownloadModel.
 * The status is stored as 0 or 1 in the status icon's tag during binding. It is read back when
 * either the row or the status icon is clicked, so both callbacks receive the position and the
 * download state.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.model.action.MediaAction.DownloadModel;
import cn.belvitia.model.entity.net.CourseContentEntity;

import com.andexert.library.RippleView;

import java.util.List;

/**
 * Directions: 课程资料详情列表适配器
 */
public class CourseFolderAdapter extends RecyclerView.Adapter<CourseFolderAdapter.MyViewHolder> {
    Context context;
    int layout;
    List<CourseContentEntity.ModulesBean.ContentsBean> list;
    //缓存文件存放路径
    List<String> paths;
    /**
     * View ids in order: file icon, file name, ripple view, status icon.
     */
    int[] to;
    DownloadModel downloadModel;
    public CourseFolderAdapter(Context context, List<CourseContentEntity.ModulesBean.ContentsBean> list, List<String> paths, int layout, int[] to, DownloadModel downloadModel) {
        this.context=context;
        this.layout=layout;
        this.list=list;
        this.paths=paths;
        this.to=to;
        this.downloadModel=downloadModel;
    }

    /**
     * Sets both callbacks at once; either may be null, and only the non-null ones get click
     * handlers at the next binding.
     */
    public void setOnItemClickLitener(CourseFolderAdapter.OnItemClickListener itemClickListener,CourseFolderAdapter.OnDownloadClickListener downloadClickListener) {
        this.onItemClickListener = itemClickListener;
        this.onDownloadClickListener=downloadClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.icon.setImageResource(list.get(position).getIcon());
        holder.name.setText(list.get(position).getFilename());
        //判断文件是否在本地缓存中
        if(downloadModel.isExist(paths.get(position))){
            holder.folder_status.setTag(1);
            holder.folder_status.setImageResource(R.drawable.download_ok);
        }else{
            holder.folder_status.setTag(0);
            holder.folder_status.setImageResource(R.drawable.download_pre);
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // The tag is read at click time rather than captured at bind time, so the
                    // callback gets whatever status the icon holds when it is tapped.
                    int tag =(int)holder.folder_status.getTag();
                    onItemClickListener.onItemClick(holder.itemView, pos,tag);
                }
            });
        }
        if(onDownloadClickListener !=null){
            // The status icon gets its own handler, which reports the icon itself as the view
            // along with the same position and status.
            holder.folder_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=holder.getLayoutPosition();
                    int tag =(int)holder.folder_status.getTag();
                    onDownloadClickListener.onItemClick(holder.folder_status,pos,tag);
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
        ImageView folder_status;
        RippleView rippleDownload;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(to[0]);
            name = (TextView) itemView.findViewById(to[1]);
            rippleDownload=(RippleView)itemView.findViewById(to[2]);
            folder_status=(ImageView)itemView.findViewById(to[3]);
        }
    }

    //自定义监听器
    private CourseFolderAdapter.OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        /**
         * 根据自己传入的参数来进行自定义的监听点击事件
         * @param itemView 该条目视图
         * @param position 点击条目的位置
         * @param status 点击条目的状态（0-没有下载，1-已下载）
         */
        public void onItemClick(View itemView,int position,int status);
    }

    //自定义监听器
    private CourseFolderAdapter.OnDownloadClickListener onDownloadClickListener;
    public interface OnDownloadClickListener{
        /**
         * 根据自己传入的参数来进行自定义的监听点击事件
         * @param itemView 该条目视图
         * @param position 点击条目的位置
         * @param status 点击条目的状态（0-没有下载，1-已下载）
         */
        public void onItemClick(View itemView,int position,int status);
    }
}
