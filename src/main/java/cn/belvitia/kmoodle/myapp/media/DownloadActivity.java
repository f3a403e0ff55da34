/*
 * Download centre screen that lists every task held by the DownloadManager singleton with its
 * label, state text and progress. The xUtils annotations inflate the layout and inject the views.
 * bindView sets up the toolbar, the list and the Handler, initView creates the adapter, and the
 * refresh runnable redraws the rows straight from the manager. The adapter keeps no list of its
 * own, so each bind and each count reads the manager's current state. refresh is posted in
 * onResume and removed in onPause, so polling runs only while the screen is in front.
 */
package cn.belvitia.kmoodle.myapp.media;

import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.tools.DownloadDialogController;
import cn.belvitia.model.downloadUtils.DownloadInfo;
import cn.belvitia.model.downloadUtils.DownloadManager;
import cn.belvitia.model.downloadUtils.DownloadState;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 下载中心：列出DownloadManager的下载任务
 */
@ContentView(R.layout.activity_download)
public class DownloadActivity extends BaseXActivity {

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.sys_msg)
    TextView sys_msg;

    DownloadManager downloadManager;
    DownloadAdapter adapter;

    /**
     * A Handler created with no arguments binds to the looper of the thread that creates it, here
     * the thread running bindView.
     */
    Handler handler;
    // Redraws the list, and again every second while a task is waiting or running.
    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Rebinds every row, since nothing records which task changed.
            adapter.notifyDataSetChanged();
            // sys_msg is shown only while the manager holds no tasks.
            sys_msg.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            // Example: with tasks FINISHED, STARTED, STOPPED the loop reaches index 1, posts one
            // repeat and stops. If every task is finished or stopped, nothing is posted and
            // polling ends until the next onResume.
            for (int i = 0; i < downloadManager.getDownloadListCount(); i++) {
                DownloadState state = downloadManager.getDownloadInfo(i).getState();
                if (state == DownloadState.WAITING || state == DownloadState.STARTED) {
                    // The break keeps several active tasks from queuing several copies of this
                    // runnable.
                    handler.postDelayed(this, 1000);
                    break;
                }
            }
        }
    };

    @Override
    public void bindView() {
        super.bindView();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("下载中心");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        downloadManager = DownloadManager.getInstance();
        handler = new Handler();
    }

    @Override
    public void initView() {
        super.initView();
        // refresh reads adapter, so this must have run before onResume posts it.
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void operateView() {
        super.operateView();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs refresh on the next pass of the message loop, so the list is redrawn right
        // away when the screen returns.
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes any pending repeat, so polling stops while the activity is not in front.
        handler.removeCallbacks(refresh);
    }

    /**
     * 下载任务列表适配器，行与DownloadManager中的任务一一对应
     */
    class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(DownloadActivity.this)
                    .inflate(R.layout.layout_download_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The position maps straight to the manager's index, from 0 to getDownloadListCount()
            // - 1.
            DownloadInfo info = downloadManager.getDownloadInfo(position);
            holder.label.setText(info.getLabel());
            // Same text as the download dialog, e.g. a started task at 40 shows "下载中 40%".
            holder.state.setText(DownloadDialogController.stateText(info.getState()) + " " + info.getProgress() + "%");
            holder.progress.setProgress(info.getProgress());
        }

        @Override
        public int getItemCount() {
            return downloadManager.getDownloadListCount();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView label, state;
            ProgressBar progress;

            MyViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.download_label);
                state = (TextView) itemView.findViewById(R.id.download_state);
                progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            }
        }
    }
}
