/*
 * Loads the stored structure JSON for the course given to the constructor, keeps only visible
 * entries, and turns them into a tree cached as JSON. getCourseContent fills list and then calls
 * parseContentData, so the cache holds the tree from the latest load, and readTreeContentData
 * parses it back. readContentData parses a different cache entry, CURRENT_COURSE_CONTENT, which
 * this class does not write.
 */
package cn.belvitia.model.action.SchoolAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.entity.local.TreeContentEntity;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.EntityOperateTools;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 课程内容页model层
 * <p>
 * 核心功能：
 * 1、获取课程内容
 * 2、总内容Json解析
 * 3、构造树状目录内容
 */

public class CourseContentModelImpl implements CourseContentModel {

    DB_COURSE_SUMMARY entity;
    DB_COURSE_CONTENT content;
    DbManager dbManager;
    DbManager.DaoConfig daoConfig;
    /**
     * parseContentData called before getCourseContent works on this empty list.
     */
    List<CourseContentEntity> list = new ArrayList<CourseContentEntity>();

    Context context;

    /**
     * 获取前页面传递  课程摘要
     *
     * @param context
     * @param entity
     * @param daoConfig
     */
    public CourseContentModelImpl(Context context, DB_COURSE_SUMMARY entity, DbManager.DaoConfig daoConfig) {

        this.context = context;
        this.daoConfig = daoConfig;
        this.entity = entity;
        this.dbManager = x.getDb(daoConfig);

    }

    /**
     * 获取课程内容（课程总内容，树型列表）
     *
     * @param listener
     */
    @Override
    public void getCourseContent(MyListener.BaseListener listener) {
        try {
            // Only a DbException reaches onError; other exceptions, such as those from a missing
            // row leaving content null, go to the caller.
            content = dbManager.selector(DB_COURSE_CONTENT.class).where("courseId", "=", entity.getId()).findFirst();
            list = GsonJson.parseListJson(content.getCourseStructure(), CourseContentEntity.class);
            list = new EntityOperateTools().getVisibleCourseContent(list);
            parseContentData();
            // Called only after the tree has been cached, so the listener can call
            // readTreeContentData at once.
            listener.onSuccess();
        } catch (DbException e) {
            listener.onError();
            e.printStackTrace();
        }
    }

    /**
     * 调用工具类转化为 树状列表
     * <p>
     * 存储至缓存
     */
    @Override
    public void parseContentData() {
        new FileManagerContext(context).saveCache(FileConfig.CURRENT_TREE_COURSE_CONTENT, new Gson().toJson(new EntityOperateTools().getTreeCourseContent(list)));

    }

    /**
     * 读取解析好的树状目录缓存数据
     *
     * @return
     */
    @Override
    public TreeContentEntity readTreeContentData() {
        return GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_TREE_COURSE_CONTENT), TreeContentEntity.class);
    }

    @Override
    public DB_COURSE_CONTENT readContentData() {
        return GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_COURSE_CONTENT), DB_COURSE_CONTENT.class);

    }

    @Override
    public void createDir(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

}
