/*
 * Lists the files of one course resource module, with each row downloadable or openable through an
 * external app. The module comes as JSON in the "entity" extra and the storage directory in the
 * "path" extra. operateView parses the module, derives one local path per content entry into paths
 * and copies the entries into list, which the adapter reads directly. bindView must precede
 * initView, which builds the adapter over list, paths and downloadModel, and initView must precede
 * operateView, which fills those lists.
 */
package cn.belvitia.kmoodle.myapp.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.myAdapter.CourseFolderAdapter;
import android.support.v7.widget.DividerItemDecoration;
import cn.belvitia.model.action.MediaAction.DownloadModel;
import cn.belvitia.model.action.MediaAction.DownloadModelImpl;
import cn.belvitia.model.action.MediaAction.FolderModelImpl;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.GsonJson;
import cn.belvitia.view.Media.ResourceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_folder_activiy)
public class ResourceActivity extends BaseXActivity implements ResourceView {
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Shares list and paths with this activity, so refilling them needs only notifyDataSetChanged.
     */
    CourseFolderAdapter adapter;
    /**
     * Rows shown by the adapter, kept in the same order as bean's contents and as paths.
     */
    List<CourseContentEntity.ModulesBean.ContentsBean> list;
    CourseContentEntity.ModulesBean bean;
    @ViewInject(R.id.sys_msg)
    TextView sys_msg;

    DownloadModel downloadModel;
    /**
     * Local file path for each row; position i here matches position i in list and in bean's
     * contents.
     */
    List<String> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void bindView() {
        super.bindView();
        setSupportActionBar(toolbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //新建下载模块
        downloadModel = new DownloadModelImpl(this);
        paths = new ArrayList<>();

        list = new ArrayList<>();
    }

    @Override
    public void initView() {
        super.initView();
        adapter = new CourseFolderAdapter(this, list, paths,
                R.layout.layout_media_folder_item,
                new int[]{R.id.folder_icon, R.id.folder_name, R.id.ripple_download, R.id.folder_status},
                downloadModel);

        //子项点击：下载或打开文件
        adapter.setOnItemClickLitener(new CourseFolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int tag) {
                // tag comes from the adapter: 0 downloads the entry to its path and then shows
                // DownloadActivity, and 1 opens the local file. Other values are ignored.
                switch (tag) {
                    case 0:
                        //下载文件
                        downloadModel.downloadFile(paths.get(position),
                                bean.getContents().get(position));
                        startActivity(new Intent(getApplicationContext(), DownloadActivity.class));
                        break;
                    case 1:
                        Intent intent_file = new Intent();
                        intent_file.setAction(Intent.ACTION_VIEW);

                        File file = new File(paths.get(position));
                        intent_file.setDataAndType(Uri.fromFile(file), "*/*");
                        startActivity(intent_file);
                        break;
                }
            }
        }, new CourseFolderAdapter.OnDownloadClickListener() {
            @Override
            public void onItemClick(View view, int position, int tag) {
                Toast.makeText(getApplicationContext(), "下载功能", Toast.LENGTH_SHORT).show();
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void operateView() {
        super.operateView();
        bean = GsonJson.parseJson(getIntent().getStringExtra("entity"), CourseContentEntity.ModulesBean.class);
        getSupportActionBar().setTitle(bean.getName());

        //获取文件路径
        bean = new FolderModelImpl().getIcon(bean);
        // getPaths reads bean after getIcon has replaced it, so the paths match the contents that
        // are copied into list next.
        getPaths(getIntent().getStringExtra("path"));
        list.clear();
        list.addAll(bean.getContents());

        adapter.notifyDataSetChanged();
        //处理空消息
        sys_msg.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void getPaths(String path) {
        // Adds one path per content entry. For example, path "/sd/res" and filename "x/notes.doc"
        // give "/sd/res/notes.doc".
        for (int i = 0; i < bean.getContents().size(); i++) {
            paths.add(path + '/' + fileNameOf(bean.getContents().get(i).getFilename()));
        }
    }

    /**
     * Returns only the final name segment, dropping any directories; null is returned unchanged.
     */
    private static String fileNameOf(String name) {
        return name == null ? null : new File(name).getName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row on return to this screen, for example from DownloadActivity, using the
        // current list and paths.
        adapter.notifyDataSetChanged();
    }
}
