/*
 * Declares how a course module gets its folder icon.
 */
package cn.belvitia.model.action.MediaAction;

import cn.belvitia.model.entity.net.CourseContentEntity;

/**
 * 所需接口类
 */

public interface FolderModel {
    public CourseContentEntity.ModulesBean getIcon(CourseContentEntity.ModulesBean bean);
}
