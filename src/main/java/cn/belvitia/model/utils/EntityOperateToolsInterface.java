/*
 * Declares the entity helper operations that EntityOperateTools implements: icon extraction for
 * categories, summaries and folder contents, splitting course content into an overview and a
 * structure, visibility filtering, tree bucketing, course id lookup, contact merging, message
 * sorting and per-sender counting.
 */
package cn.belvitia.model.utils;

import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.entity.local.CourseIDEntity;
import cn.belvitia.model.entity.local.TreeContentEntity;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.entity.net.CourseContentEntity;

import java.util.List;

/**
 * EntityOperateTools changes the arguments passed to the icon, parse and sort methods in place and
 * returns those same instances.
 */
public interface EntityOperateToolsInterface {
    //    添加分类图标，将每一类别图标从实体中剥离出来单独成为成员变量
    List<DB_COURSE_CATEGORY> addCategoryIcon(List<DB_COURSE_CATEGORY> list);

//     添加每个课程icon
    List<DB_COURSE_SUMMARY> addSummaryIcon(List<DB_COURSE_SUMMARY> list);


//    每个文件夹内部添加文件类型图标
    CourseContentEntity.ModulesBean addFolderIcon(CourseContentEntity.ModulesBean moduleBean);


    //将“常规”章节存为概览，其余章节生成结构html和json存入实体
    DB_COURSE_CONTENT parseCourseContent(DB_COURSE_CONTENT content, List<CourseContentEntity> entities);

    //    过滤不可见的文件夹，仅返回可见文件夹（皆用于目录结构的绘制）
    List<CourseContentEntity> getVisibleCourseContent(List<CourseContentEntity> list);

    //    将媒体文件归类为树形结构 讲义（单页html文件）、视频（外部视频）、资源（zip、doc、xls、ppt、mp4等等可下载可预览文件）、论坛(无法预览)、其它
    TreeContentEntity getTreeCourseContent(List<CourseContentEntity> list);

    //获取课程当前的状态（课程id是否在列表中）
    boolean getCourseStatus(Integer id, List<CourseIDEntity> list);

    //    合并在线、离线和陌生人联系人
    List<ContactsEntity.ContactBean> getContactPool(ContactsEntity contactsEntity);

    //    消息按照id大小排序
    List<DB_MESSAGE> sortMessageEntity(List<DB_MESSAGE> list);

    //获取来自某人消息的数目
    int getFromNumber(List<DB_MESSAGE> list, int userid);


}
