/*
 * Shows one course's content as four swipeable tab pages: handouts, videos, resources and other
 * files. Each page is an expandable list in which a section is a group and its modules are the
 * children. bindView parses the course summary from the intent and creates the presenter, download
 * model, page views and data lists. initView attaches adapters and click listeners to those same
 * list objects, so it needs bindView to have run first. operateView asks the presenter for the
 * content tree, and the presenter answers through getCourseContent and the show methods. A child
 * click builds local paths under the stored content's profile path, then downloads the module or
 * opens a screen for it by module type.
 */
package cn.belvitia.kmoodle.myapp.school;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.transition.ChangeImageTransform;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.MyCourseContentListAdapter;
import cn.belvitia.kmoodle.myAdapter.MyViewAdapter;
import cn.belvitia.kmoodle.myapp.media.DownloadActivity;
import cn.belvitia.kmoodle.myapp.media.FolderActiviy;
import cn.belvitia.kmoodle.myapp.media.PageActivity;
import cn.belvitia.kmoodle.myapp.media.ResourceActivity;
import cn.belvitia.kmoodle.myapp.media.VideoActivity;
import cn.belvitia.kmoodle.mywidget.MyOnGroupExpandListener;
import cn.belvitia.kmoodle.mywidget.view.MyViewPager;
import cn.belvitia.model.action.MediaAction.DownloadModel;
import cn.belvitia.model.action.MediaAction.DownloadModelImpl;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.CharsetOperateTools;
import cn.belvitia.model.utils.GsonJson;
import cn.belvitia.presenter.action.SchoolAction.CourseContentPresenter;
import cn.belvitia.presenter.action.SchoolAction.CourseContentPresenterImpl;
import cn.belvitia.view.SchoolAction.CourseContentView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 课程目录
 */

@ContentView(R.layout.activity_course_content)
public class CourseContent extends BaseXActivity implements CourseContentView{

    @ViewInject(R.id.toolbar_layout)
    AppBarLayout appBarLayout;

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;

    @ViewInject(R.id.viewPager)
    MyViewPager viewPager;

    /**
     * The sys_msg text of each page, made visible by the show methods when that page's adapter
     * reports no groups.
     */
    TextView handout_msg,video_msg,resource_msg,other_msg,forum_msg;

    View handoutsView,videosView,resourceView,otherView,forumView;

    ExpandableListView handoutsListView,videosListView,resourceListView,otherListView,forumListView;

    MyCourseContentListAdapter handoutAdapter,videoAdapter,resourceAdapter,otherAdapter,forumAdapter;

    /**
     * These list objects are shared by reference with the adapters and child click listeners, so
     * they are refilled in place and never reassigned.
     */
    List<CourseContentEntity> handoutsList,videosList,resourcesList,otherList,forumsList;

    MyViewAdapter viewPagerAdapter;

    List<View> tablist;

    List<String> titles;

    /**
     * Course summary parsed from the "entity" intent extra; it supplies the toolbar title and is
     * passed to the presenter.
     */
    DB_COURSE_SUMMARY entity;

    /**
     * Content record delivered by the presenter; its profile path is the root under which every
     * module's local directory is built, so it must be set before any child is clicked.
     */
    DB_COURSE_CONTENT content;

    /**
     * Checks whether a module's local files exist and are current, and starts their download.
     */
    DownloadModel downloadModel;

    CourseContentPresenter presenter;

    @Override
    public void initWindow() {
        super.initWindow();
        // The shared-element enter transition API exists only from Lollipop on, so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setSharedElementEnterTransition(new ChangeImageTransform());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindView() {
        super.bindView();
        entity = GsonJson.parseJson(getIntent().getStringExtra("entity"), DB_COURSE_SUMMARY.class);
        // The activity is passed both as the context and as the view that receives results,
        // together with the application's DAO config and the parsed course.
        presenter = new CourseContentPresenterImpl(this,this,((MyApplication)getApplicationContext()).getDaoConfig(),entity);
        downloadModel = new DownloadModelImpl(this);//声明文件布尔值监听,判断是否存在。
        setSupportActionBar(toolbar);//申明toolbar
        tabLayout.setTabTextColors(Color.GRAY,getResources().getColor(R.color.colorPrimary_Blue));//tableLayout字体颜色变化过程显示
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary_Blue));//tableLayout底线指示多渲染颜色
        tabLayout.setBackgroundColor(Color.WHITE);//tableLayout背景颜色
        tabLayout.addTab(tabLayout.newTab().setText("随堂讲义"),true);//添加tableLayout中的讲义类型Tab
        tabLayout.addTab(tabLayout.newTab().setText("视频课堂"),false);//添加tableLayout中的视频类型Tab
        tabLayout.addTab(tabLayout.newTab().setText("资源专区"),false);//添加tableLayout中的资源类型Tab
        tabLayout.addTab(tabLayout.newTab().setText("其他文件"),false);//添加tableLayout中的其他类型Tab
        viewPager.setScanScroll(true);//viewpager允许滑动
        // All four pages inflate the same layout with no parent, so each is a separate tree and
        // the same ids below find each page's own sys_msg and listView.
        handoutsView = LayoutInflater.from(this).inflate(R.layout.layout_course_content_views,null);//声明listview
        videosView = LayoutInflater.from(this).inflate(R.layout.layout_course_content_views,null);//声明视频listview
        resourceView = LayoutInflater.from(this).inflate(R.layout.layout_course_content_views,null);//声明资源listview
        otherView = LayoutInflater.from(this).inflate(R.layout.layout_course_content_views,null);//声明其他文件listview

        handout_msg = (TextView)handoutsView.findViewById(R.id.sys_msg);//讲义文本提示
        video_msg = (TextView)videosView.findViewById(R.id.sys_msg);//视频文本提示
        resource_msg = (TextView)resourceView.findViewById(R.id.sys_msg);//资源文本提示
        other_msg = (TextView)otherView.findViewById(R.id.sys_msg);//其他文件文本提示

        handoutsListView = (ExpandableListView)handoutsView.findViewById(R.id.listView);//讲义listview
        videosListView = (ExpandableListView)videosView.findViewById(R.id.listView);//视频listview
        resourceListView = (ExpandableListView)resourceView.findViewById(R.id.listView);//资源listview
        otherListView = (ExpandableListView)otherView.findViewById(R.id.listView);//其他文件listview

        // Page views are kept in tab order; setViewPager passes this list to MyViewAdapter
        // together with titles, so both lists must keep the same order.
        tablist = new ArrayList<>();//声明tab list
        tablist.add(handoutsView);//添加讲义view
        tablist.add(videosView);//添加视频view
        tablist.add(resourceView);//添加资源view
        tablist.add(otherView);//添加其他文件view

        titles = new ArrayList<>();//声明Tab标题
        titles.add("随堂讲义");//添加讲义标题
        titles.add("视频课堂");//添加视频标题
        titles.add("资源专区");//添加资源标题
        titles.add("其他文件");//添加其他文件标题


        // The lists start empty and the pages stay empty until the presenter calls the show
        // methods.
        handoutsList = new ArrayList<>();//声明讲义数据list
        videosList = new ArrayList<>();//声明视频数据list
        resourcesList = new ArrayList<>();//声明资源数据list
        otherList = new ArrayList<>();//声明其他文件数据list

    }

    @Override
    public void initView() {
        super.initView();
        getSupportActionBar().setTitle(entity.getFullname());//获取课程名称
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setViewPager(tablist,titles);
        // All four adapters use the same group and child layouts and the same id arrays; only the
        // data list differs.
        handoutAdapter = new MyCourseContentListAdapter(CourseContent.this,handoutsList,new int[]{R.layout.layout_course_content_list_item,R.layout.layout_course_content_list_child_item},new int[]{R.id.unit_name,R.id.unit_num},new int[]{R.id.unit_icon,R.id.chapter_name});
        handoutsListView.setAdapter(handoutAdapter);
        handoutsListView.setOnGroupExpandListener(new MyOnGroupExpandListener(handoutsListView,handoutAdapter));
        // The listener gets the same list the adapter displays, so a group and child position
        // index into the data currently on screen.
        handoutsListView.setOnChildClickListener(new MyOnChildItemClickListener(handoutsList));
        videoAdapter = new MyCourseContentListAdapter(CourseContent.this,videosList,new int[]{R.layout.layout_course_content_list_item,R.layout.layout_course_content_list_child_item},new int[]{R.id.unit_name,R.id.unit_num},new int[]{R.id.unit_icon,R.id.chapter_name});
        videosListView.setAdapter(videoAdapter);
        videosListView.setOnGroupExpandListener(new MyOnGroupExpandListener(videosListView,videoAdapter));
        videosListView.setOnChildClickListener(new MyOnChildItemClickListener(videosList));
        resourceAdapter = new MyCourseContentListAdapter(CourseContent.this,resourcesList,new int[]{R.layout.layout_course_content_list_item,R.layout.layout_course_content_list_child_item},new int[]{R.id.unit_name,R.id.unit_num},new int[]{R.id.unit_icon,R.id.chapter_name});
        resourceListView.setAdapter(resourceAdapter);
        resourceListView.setOnGroupExpandListener(new MyOnGroupExpandListener(resourceListView,resourceAdapter));
        resourceListView.setOnChildClickListener(new MyOnChildItemClickListener(resourcesList));
        otherAdapter = new MyCourseContentListAdapter(CourseContent.this,otherList,new int[]{R.layout.layout_course_content_list_item,R.layout.layout_course_content_list_child_item},new int[]{R.id.unit_name,R.id.unit_num},new int[]{R.id.unit_icon,R.id.chapter_name});
        otherListView.setAdapter(otherAdapter);
        otherListView.setOnGroupExpandListener(new MyOnGroupExpandListener(otherListView,otherAdapter));
        otherListView.setOnChildClickListener(new MyOnChildItemClickListener(otherList));
    }

    @Override
    public void operateView() {
        super.operateView();
        // Starts the load; results come back asynchronously or not through getCourseContent and
        // the show methods, nothing is returned here.
        presenter.getCourseContentTree();
    }


    /**
     * Maps a clicked child to its module: groupPosition picks the section in the list,
     * childPosition picks the module in that section, and the module's modname chooses the action.
     */
    public class MyOnChildItemClickListener implements ExpandableListView.OnChildClickListener{

        List<CourseContentEntity> list;

        public MyOnChildItemClickListener(List<CourseContentEntity> list){
            this.list = list;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The section directory is the profile path plus the section name, e.g. profile
            // "/sdcard/k" and section "Week 1" give "/sdcard/k/Week 1".
            final String modulePath = content.getProfilepath()+"/"+list.get(groupPosition).getName();
            final CourseContentEntity.ModulesBean bean = list.get(groupPosition).getModules().get(childPosition);
            switch (bean.getModname()){
                case "folder":
                    // The folder path appends the module name; since both names come from the
                    // fetched data, a name such as "../x" could resolve outside the profile path,
                    // so the check stops with an error toast before any directory is created.
                    final String folderPath = modulePath + "/"+bean.getName();
                    if (!isInsideDir(content.getProfilepath(), folderPath)){
                        answerError();
                        break;
                    }
                    // The directory is created before FolderActiviy starts, which receives the
                    // module as JSON and this path.
                    presenter.createDir(folderPath);
                    Intent intent_folder = new Intent();
                    intent_folder.setClass(getApplicationContext(), FolderActiviy.class);
                    intent_folder.putExtra("entity",new Gson().toJson(bean));
                    intent_folder.putExtra("path",folderPath);
                    startActivity(intent_folder);
                    break;
                case "page":
                    final String chapterPath = modulePath + "/"+bean.getName();
                    if (!isInsideDir(content.getProfilepath(), chapterPath)){
                        answerError();
                        break;
                    }
                    // Each page file path is the chapter path plus the file name; one name that
                    // resolves outside the chapter directory rejects the whole page, and the check
                    // runs before createDir.
                    List<String> filepaths = new ArrayList<>();
                    boolean filesInside = true;
                    for (int i = 0; i < bean.getContents().size(); i++) {
                        String filepath = chapterPath+"/"+bean.getContents().get(i).getFilename();
                        if (!isInsideDir(chapterPath, filepath)){
                            filesInside = false;
                        }
                        filepaths.add(filepath);
                    }
                    if (!filesInside){
                        answerError();
                        break;
                    }
                    presenter.createDir(chapterPath);
                    // If the files are not all present, everything is downloaded and the download
                    // screen is shown; otherwise the page opens only when isNewest accepts the
                    // first file's timemodified, and if it does not, all files are fetched again.
                    if (!downloadModel.isDirExist(filepaths)){
                        // Assumes contents is not empty. downloadFiles records the first entry's
                        // timemodified for the whole page once the files have come down.
                        downloadModel.downloadFiles(filepaths,bean,chapterPath);
                        startActivity(new Intent(getApplicationContext(),DownloadActivity.class));
                    }else{
                        if (downloadModel.isNewest(chapterPath,bean.getContents().get(0).getTimemodified())){
                            Intent intent_page = new Intent();
                            intent_page.setClass(getApplicationContext(), PageActivity.class);
                            intent_page.putExtra("path",chapterPath);
                            intent_page.putExtra("entity",new Gson().toJson(bean));
                            startActivity(intent_page);
                        }else{
                            downloadModel.downloadFiles(filepaths,bean,chapterPath);
                            startActivity(new Intent(getApplicationContext(),DownloadActivity.class));
                        }
                    }
                    break;
                case "url":
                    // Only the first content's file URL is examined: a URL that isVideo accepts
                    // opens the video screen with the module JSON, any other is handed to the
                    // system with ACTION_VIEW.
                    if (CharsetOperateTools.isVideo(bean.getContents().get(0).getFileurl())){
                        Intent intent_video = new Intent();
                        intent_video.setClass(getApplicationContext(), VideoActivity.class);
                        intent_video.putExtra("entity",new Gson().toJson(bean));
                        startActivity(intent_video);
                    }else{
                        Intent intent_url = new Intent();
                        intent_url.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(bean.getContents().get(0).getFileurl());
                        intent_url.setData(uri);
                        startActivity(intent_url);
                    }
                    break;
                case "label":
                    // The title is the modname itself and the message is the description rendered
                    // from HTML; touches outside do not close the dialog, so the only way out is
                    // the positive button.
                    final MaterialDialog dialog = new MaterialDialog(CourseContent.this)
                            .setTitle(bean.getModname())
                            .setMessage(Html.fromHtml(bean.getDescription()))
                            .setCanceledOnTouchOutside(false);
                    dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case "resource":
                    final String resourcePath = modulePath + "/"+bean.getName();
                    if (!isInsideDir(content.getProfilepath(), resourcePath)){
                        answerError();
                        break;
                    }
                    presenter.createDir(resourcePath);
                    Intent intent_resource = new Intent();
                    intent_resource.setClass(getApplicationContext(), ResourceActivity.class);
                    intent_resource.putExtra("entity",new Gson().toJson(bean));
                    intent_resource.putExtra("path",resourcePath);
                    startActivity(intent_resource);
                    break;
                case "assign":
                    // Assignments, quizzes, lessons and forums only show a toast naming the type.
                    Toast.makeText(getApplicationContext(),"assign",Toast.LENGTH_SHORT).show();
                    break;
                case "quiz":
                    Toast.makeText(getApplicationContext(),"quiz",Toast.LENGTH_SHORT).show();
                    break;
                case "lesson":
                    Toast.makeText(getApplicationContext(),"lesson",Toast.LENGTH_SHORT).show();
                    break;
                case "forum":
                    Toast.makeText(getApplicationContext(),"forum",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Any modname not matched above opens the module's own URL through ACTION_VIEW
                    // and then shows an "other" toast.
                    Intent intent_other = new Intent();
                    intent_other.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(bean.getUrl());
                    intent_other.setData(uri);
                    startActivity(intent_other);
                    Toast.makeText(getApplicationContext(),"other",Toast.LENGTH_SHORT).show();
                    break;
            }
            // Always returns false, so the click is not reported as consumed.
            return false;
        }
    }

    /**
     * Tells whether path resolves to base or to something below it. Both are made canonical first,
     * which resolves "." and ".." parts, so for base "/a/b" the path "/a/b/../c" becomes "/a/c"
     * and is rejected. The separator appended to the base keeps a sibling such as "/a/bc" from
     * matching the prefix "/a/b". If either path cannot be resolved, the IOException yields false,
     * and callers treat that like an outside path and show the error toast.
     */
    private boolean isInsideDir(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void showHandoutList(List<CourseContentEntity> list) {
        // Clearing and refilling keeps the adapter's list reference valid; notifyDataSetChanged
        // then redraws it, and an empty result, zero groups, makes the page's message visible
        // instead.
        handoutsList.clear();
        handoutsList.addAll(list);
        handoutAdapter.notifyDataSetChanged();
        handout_msg.setVisibility(handoutAdapter.getGroupCount()!=0?View.GONE:View.VISIBLE);
    }

    @Override
    public void showVideoList(List<CourseContentEntity> list) {
        // Same in-place refresh as the handout page, for the video page.
        videosList.clear();
        videosList.addAll(list);
        videoAdapter.notifyDataSetChanged();
        video_msg.setVisibility(videoAdapter.getGroupCount()!=0?View.GONE:View.VISIBLE);
    }

    @Override
    public void showResourceList(List<CourseContentEntity> list) {
        // Same in-place refresh, for the resource page.
        resourcesList.clear();
        resourcesList.addAll(list);
        resourceAdapter.notifyDataSetChanged();
        resource_msg.setVisibility(resourceAdapter.getGroupCount()!=0?View.GONE:View.VISIBLE);
    }

    @Override
    public void showForumList(List<CourseContentEntity> list) {
    }

    @Override
    public void showOtherList(List<CourseContentEntity> list) {
        // Same in-place refresh, for the other-files page.
        otherList.clear();
        otherList.addAll(list);
        otherAdapter.notifyDataSetChanged();
        other_msg.setVisibility(otherAdapter.getGroupCount()!=0?View.GONE:View.VISIBLE);
    }

    @Override
    public void getCourseContent(DB_COURSE_CONTENT content) {
        // Stored for the child click listener, which reads its profile path on every click.
        this.content = content;
    }

    @Override
    public void answerError() {
        // Single error toast used when a path check fails and exposed to the presenter through the
        // view interface.
        Toast.makeText(getApplicationContext(),"意外",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setViewPager(List<View> views, List<String> titles) {
        // The adapter pairs the views with their titles; page 0, the handouts page, is selected
        // first.
        viewPagerAdapter = new MyViewAdapter(views,titles);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        // Linking the tab layout to the pager makes swiping and tab selection follow each other.
        tabLayout.setupWithViewPager(viewPager);//将tablayout跟viewpager关联起来
        tabLayout.setTabsFromPagerAdapter(viewPagerAdapter);
    }
}
