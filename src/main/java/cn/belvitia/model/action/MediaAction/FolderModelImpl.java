/*
 * Delegates to EntityOperateTools.addFolderIcon and returns whatever module it gives back.
 */
package cn.belvitia.model.action.MediaAction;

import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.EntityOperateTools;

public class FolderModelImpl implements FolderModel {
    @Override
    public CourseContentEntity.ModulesBean getIcon(CourseContentEntity.ModulesBean bean) {
        return  new EntityOperateTools().addFolderIcon(bean);
    }
}
