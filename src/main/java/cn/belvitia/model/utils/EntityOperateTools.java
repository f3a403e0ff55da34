/*
 * Turns course, category, content, contact and message models into display-ready forms. It pulls
 * icon URLs out of description text through RegularExpressionTools, assigns drawable icons by file
 * extension, splits a course's sections into an overview plus structure JSON and HTML through
 * HtmlOperateTools, and buckets modules into a TreeContentEntity. It also merges contacts, sorts
 * messages and counts messages per sender. No state is kept between calls. Several methods change
 * the list or object they are given and return that same instance, so callers see the changes
 * through their own references.
 */
package cn.belvitia.model.utils;

import cn.belvitia.model.R;
import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.entity.local.CourseIDEntity;
import cn.belvitia.model.entity.local.TreeContentEntity;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.entity.net.CourseContentEntity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntityOperateTools implements EntityOperateToolsInterface {

    //    添加分类图标，将每一类别图标从实体中剥离出来单独成为成员变量
    public List<DB_COURSE_CATEGORY> addCategoryIcon(List<DB_COURSE_CATEGORY> list) {
        // Rewrites every category in place: the image string that getImageString finds in the
        // description is converted by transUrl and stored as iconurl, while the description itself
        // stays unchanged.
        for (int i = 0; i < list.size(); i++) {
            String t = list.get(i).getDescription();
            t = RegularExpressionTools.transUrl(RegularExpressionTools.getImageString(t));

            list.get(i).setIconurl(t);

        }
        return list;
    }

    //     添加每个课程icon
    public List<DB_COURSE_SUMMARY> addSummaryIcon(List<DB_COURSE_SUMMARY> list) {
        // The first pass drops every course whose format is "site". After a removal the later
        // items shift down one place, so i is decremented to examine the same index again.
        // Example: formats [site, site, topics]; at i=0 the first is removed and i goes to -1,
        // then back to 0; the second "site" is removed, leaving [topics].
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFormat().equals("site")) {
                list.remove(list.get(i));
                i--;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            // The icon URL and the transformed summary are both computed from the original summary
            // before either setter runs, so the icon is taken from the unmodified text.
            String t = list.get(i).getSummary();
            t = RegularExpressionTools.transUrl(RegularExpressionTools.getImageString(t));
            String s = list.get(i).getSummary();
            s = RegularExpressionTools.transSummary(s);
            list.get(i).setIconurl(t);
            list.get(i).setSummary(s);
        }

        return list;
    }

    //    每个文件夹内部添加文件类型图标
    public CourseContentEntity.ModulesBean addFolderIcon(CourseContentEntity.ModulesBean moduleBean) {
        // Sets an icon on each content entry of the module. The extension is the text after the
        // filename's last dot, or the whole name when there is no dot. Matching is case-sensitive:
        // "notes.pdf" gets file_pdf, but "notes.PDF" falls through to file_other.
        List<CourseContentEntity.ModulesBean.ContentsBean> list = moduleBean.getContents();
        for (int i = 0; i < list.size(); i++) {
            String type = list.get(i).getFilename().substring(list.get(i).getFilename().lastIndexOf(".") + 1);
//            音频
            if (type.equals("mp3")) {
                list.get(i).setIcon(R.drawable.file_mp3);
            } else if (type.equals("wmv")) {
                list.get(i).setIcon(R.drawable.file_music);
            }
//            视频
            else if (type.equals("mp4") || type.equals("avi") || type.equals("rmvb") || type.equals("rm")) {
                list.get(i).setIcon(R.drawable.file_video);
            }
//            PPT
            else if (type.equals("ppt") || type.equals("pptx")) {
                list.get(i).setIcon(R.drawable.file_ppt);
            }
//            Word
            else if (type.equals("doc") || type.equals("docx")) {
                list.get(i).setIcon(R.drawable.file_word);
            }
//            Excel
            else if (type.equals("xls") || type.equals("xlsx")) {
                list.get(i).setIcon(R.drawable.file_xls);
            }
//            压缩包
            else if (type.equals("zip")) {
                list.get(i).setIcon(R.drawable.file_zip);
            } else if (type.equals("rar")) {
                list.get(i).setIcon(R.drawable.file_rar);
            }
//            图片
            else if (type.equals("jpg") || type.equals("png") || type.equals("jpeg") | type.equals("gif")) {
                list.get(i).setIcon(R.drawable.file_album);
            }
//            pdf
            else if (type.equals("pdf")) {
                list.get(i).setIcon(R.drawable.file_pdf);
            }
//            其它文件
            else {
                list.get(i).setIcon(R.drawable.file_other);
            }
        }
        moduleBean.setContents(list);
        return moduleBean;

    }

    //将“常规”章节存为概览，其余章节生成结构html和json存入实体
    public DB_COURSE_CONTENT parseCourseContent(DB_COURSE_CONTENT content, List<CourseContentEntity> entities) {
        // overviewIndex starts at 0. When no section is named "常规", the first section is still
        // removed but no overview JSON is set. When several sections match, the last one wins.
        int overviewIndex = 0;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getName().equals("常规")) {
                content.setOverView(new Gson().toJson(entities.get(i)));
                overviewIndex = i;
            }
        }
        // This removes from the caller's list, so afterwards entities holds only the non-overview
        // sections, and both the HTML and the JSON below are built from that reduced list. An
        // empty list throws IndexOutOfBoundsException here.
        entities.remove(entities.get(overviewIndex));
        content.setStructurehtml(HtmlOperateTools.getCourseStructureHtml(entities));
        content.setCourseStructure(new Gson().toJson(entities));

        return content;
    }


    //    过滤不可见的文件夹，仅返回可见文件夹（皆用于目录结构的绘制）
    public List<CourseContentEntity> getVisibleCourseContent(List<CourseContentEntity> list) {

        // Builds a new list holding only sections whose visible is exactly 1; the input list is
        // untouched and order is kept.
        List<CourseContentEntity> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getVisible()==1) {
                result.add(list.get(i));
            }
        }

        return result;
    }


    //    将媒体文件归类为树形结构 讲义（单页html文件）、视频（外部视频）、资源（zip、doc、xls、ppt、mp4等等可下载可预览文件）、论坛(无法预览)、其它
    public TreeContentEntity getTreeCourseContent(List<CourseContentEntity> list) {
        TreeContentEntity entity = new TreeContentEntity();
        List<CourseContentEntity> baseHandouts = new ArrayList<>();
        List<CourseContentEntity> basevideos = new ArrayList<>();
        List<CourseContentEntity> baseresources = new ArrayList<>();
        List<CourseContentEntity> baseforums = new ArrayList<>();
        List<CourseContentEntity> baseothers = new ArrayList<>();

//        遍历每个课程内容的文件夹
        for (int i = 0; i < list.size(); i++) {
//            讲义Handouts
            CourseContentEntity section = list.get(i);
            // Each section is copied five times with the same id, name, visibility and summary,
            // one copy per category, so every category can show the section's heading with only
            // its own modules.
            CourseContentEntity handoutitem = new CourseContentEntity(section.getId(), section.getName(), section.getVisible(), section.getSummary(), section.getSummaryformat());
            CourseContentEntity videoitem = new CourseContentEntity(section.getId(), section.getName(), section.getVisible(), section.getSummary(), section.getSummaryformat());
//            资源 Resources
            CourseContentEntity resourceitem = new CourseContentEntity(section.getId(), section.getName(), section.getVisible(), section.getSummary(), section.getSummaryformat());
//            论坛 Forum
            CourseContentEntity forumitem = new CourseContentEntity(section.getId(), section.getName(), section.getVisible(), section.getSummary(), section.getSummaryformat());
            CourseContentEntity otheritem = new CourseContentEntity(section.getId(), section.getName(), section.getVisible(), section.getSummary(), section.getSummaryformat());
            List<CourseContentEntity.ModulesBean> handoutitem_modules = new ArrayList<>();
            List<CourseContentEntity.ModulesBean> videoitem_modules = new ArrayList<>();
            List<CourseContentEntity.ModulesBean> resourceitem_modules = new ArrayList<>();
            List<CourseContentEntity.ModulesBean> forumitem_modules = new ArrayList<>();
            List<CourseContentEntity.ModulesBean> otheritem_modules = new ArrayList<>();

//            遍历文件夹下面的每一个文件资源,归类筛选添加至相应文件夹实体的成员变量中
            for (int j = 0; j < section.getModules().size(); j++) {
                CourseContentEntity.ModulesBean moduleBean = section.getModules().get(j);

                // Buckets by modname: page goes to handouts, url to videos, resource to resources,
                // forum to forums, and anything else, labels included, to others. The module
                // objects are shared, not copied.
                switch (moduleBean.getModname()) {
                    case "page":
                        handoutitem_modules.add(moduleBean);
                        break;
                    case "url":
                        videoitem_modules.add(moduleBean);
                        break;
                    case "resource":
                        resourceitem_modules.add(moduleBean);
                        break;
                    case "forum":
                        forumitem_modules.add(moduleBean);
                        break;
                    default:
                        otheritem_modules.add(moduleBean);
                        break;
                }

            }


//            将新的文件夹实体全部即文件夹名、文件夹类型(Module)添加至父级目录
            handoutitem.setModules(handoutitem_modules);
            videoitem.setModules(videoitem_modules);
            resourceitem.setModules(resourceitem_modules);
            forumitem.setModules(forumitem_modules);
            otheritem.setModules(otheritem_modules);
            // Handouts always receives the section, even with zero page modules, so its list
            // matches the input one for one. The other four categories add a section only when it
            // has at least one module. Example: a section with two pages and one forum appears in
            // handouts (2 modules) and in forums (1 module), and nowhere else.
            baseHandouts.add(handoutitem);
            if (videoitem.getModules().size() != 0) {
                basevideos.add(videoitem);
            }
            if (resourceitem.getModules().size() != 0) {
                baseresources.add(resourceitem);
            }
            if (forumitem.getModules().size() != 0) {
                baseforums.add(forumitem);
            }
            if (otheritem.getModules().size() != 0) {
                baseothers.add(otheritem);
            }
        }
//文件夹添加入TreeContentEntity结构中
        entity.setHandouts(baseHandouts);
        entity.setVideos(basevideos);
        entity.setResources(baseresources);
        entity.setForums(baseforums);
        entity.setOthers(baseothers);

//        返回树形列表实体
        return entity;
    }

    //获取课程当前的状态（课程id是否在列表中）
    public boolean getCourseStatus(Integer id, List<CourseIDEntity> list) {
        // Scans the whole list without stopping early and returns true if any entry's id equals
        // id; an empty list gives false.
        boolean bool = false;
        for (int i = 0; i < list.size(); i++) {

            if (id == list.get(i).getId()) {

                bool = true;
            }
        }

        return bool;
    }

    //    合并在线、离线和陌生人联系人为单一列表
    public List<ContactsEntity.ContactBean> getContactPool(ContactsEntity contactsEntity) {
        // Concatenates online, then offline, then strangers into a new list in that order;
        // duplicates are not removed.
        List<ContactsEntity.ContactBean> list = new ArrayList<>();
        for (int i = 0; i < contactsEntity.getOnline().size(); i++) {
            list.add(contactsEntity.getOnline().get(i));
        }
        for (int i = 0; i < contactsEntity.getOffline().size(); i++) {
            list.add(contactsEntity.getOffline().get(i));
        }
        for (int i = 0; i < contactsEntity.getStrangers().size(); i++) {
            list.add(contactsEntity.getStrangers().get(i));
        }
        return list;
    }

    //    消息按照id大小正序排列
    public List<DB_MESSAGE> sortMessageEntity(List<DB_MESSAGE> list) {
        // Sorts the caller's list in place by ascending id and returns the same list.
        Collections.sort(list, new Comparator<DB_MESSAGE>() {
            @Override
            public int compare(DB_MESSAGE o1, DB_MESSAGE o2) {
                int p1 = o1.getId();
                int p2 = o2.getId();
                // When the smaller id is positive, the loop body runs once and returns the id
                // difference. Otherwise, when the smaller id is zero or negative, control falls
                // through to the explicit -1/0/1 comparison. Example: ids 3 and 7 return -4, and
                // ids 0 and 7 return -1; in both cases the sign gives ascending order.
                int t = p1 < p2 ? p1 : p2;
                for (int i = 0; i < t; i++) {
                    return o1.getId() - o2.getId();
                }
                if (p1 == p2) {

                    return 0;
                } else if (p1 < p2) {

                    return -1;
                } else {

                    return 1;
                }


            }
        });

        return list;
    }

    //获取来自某人发送消息的数目
    public int getFromNumber(List<DB_MESSAGE> list, int userid) {
        // Copies matches only to count them, so the result is the number of messages whose sender
        // is userid.
        List<DB_MESSAGE> messages = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUseridfrom() == userid) {
                messages.add(list.get(i));
            }
        }
        return messages.size();
    }
}
