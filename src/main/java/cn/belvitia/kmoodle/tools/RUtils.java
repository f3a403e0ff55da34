/*
 * Maps a Moodle module type name to the raw SVG resource used as its icon.
 */
package cn.belvitia.kmoodle.tools;

import cn.belvitia.kmoodle.R;

/**
 * 资源查找工具
 */
public class RUtils {

    /**
     * @param modname Moodle的模块类型
     * @return 该类型图标的raw svg资源，未知类型返回module_other
     */
    public int parseRawIcon(String modname) {
        // A switch on a String compares with equals, so matching is exact and case-sensitive, e.g.
        // "Forum" gets module_other.
        switch (modname) {
            case "folder":
                return R.raw.module_folder;
            case "page":
                return R.raw.module_page;
            case "url":
                return R.raw.module_url;
            case "label":
                return R.raw.module_label;
            case "resource":
                return R.raw.module_resource;
            case "assign":
                return R.raw.module_assign;
            case "quiz":
                return R.raw.module_quiz;
            case "lesson":
                return R.raw.module_lesson;
            case "forum":
                return R.raw.module_forum;
            default:
                return R.raw.module_other;
        }
    }
}
