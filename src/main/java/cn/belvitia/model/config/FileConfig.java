package cn.belvitia.model.config;

/**
 * Names of the cache files kept through FileManagerContext; each one is its own SharedPreferences
 * file.
 */
public class FileConfig {

    //当前登录用户(DB_USER的Gson)
    public static final String CURRENT_USER = "current_user";
    //当前课程内容(DB_COURSE_CONTENT的Gson)
    public static final String CURRENT_COURSE_CONTENT = "current_course_content";
    //当前课程树形内容(TreeContentEntity的Gson)
    public static final String CURRENT_TREE_COURSE_CONTENT = "current_tree_course_content";
}
