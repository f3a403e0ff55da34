package cn.belvitia.model.action.SchoolAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.entity.net.CourseContentEntity;

import java.util.List;

/**
 * 所需接口类
 */

public interface CourseSummaryModel {

    /**
     * 初始化操作
     * @param entity
     */
    public void init(DB_COURSE_SUMMARY entity);

    /**
     * 销毁
     */
    public void onDestroy();

    /**
     * 从本地获取课程内容
     * @param listener
     */
    public void getCourseContentFromLocal(MyListener.BaseListener listener);

    /**
     * 从网络获取课程内容
     * @param listener
     */
    public void getCourseContentFromNet(MyListener.BaseListener listener);

    /**
     * 保存课程内容
     * @param json
     * @param listener
     */
    public void saveCourseContent(String json, MyListener.BaseListener listener);

    /**
     * 获取当前用户的全部课程列表
     * @param listener
     */
    public void getUserCoursesFromLocal(MyListener.BaseListener listener);

    /**
     * 从网络获取当前用户的全部课程列表
     * @param listener
     */
    public void getUserCoursesFromNet(MyListener.BaseListener listener);

    /**
     * 保存全部课程列表
     * @param json
     * @param listener
     */
    public void saveCourses(String json, MyListener.BaseListener listener);

    /**
     * 读取课程内容本地缓存
     * @return
     */
    public DB_COURSE_CONTENT readCourseContent();

    /**
     * 生成全部的文件夹（本地）
     * @param courseContentDB
     * @param list
     * @return
     */
    public DB_COURSE_CONTENT createDir(DB_COURSE_CONTENT courseContentDB, List<CourseContentEntity> list);

    /**
     * 获取课程状态
     * @param listener
     */
    public void getCourseStatus(MyListener.ReadCStatusListener listener);

    /**
     * 注册课程
     * @param listener
     */
    public void enroll(MyListener.BaseListener listener);

    /**
     * 获取注册方法
     * @param listener
     */
    public void getCourseEnrollMethod(MyListener.ReadCStatusListener listener);

}
