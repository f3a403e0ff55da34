/*
 * Keeps the course library in the local xUtils database. init opens the database and loads the
 * stored root record, whose token authenticates both server calls. getCourseData posts
 * core_course_get_categories and hands the JSON to saveCategory, while getCategory posts
 * core_course_get_courses and hands it to saveCourses. Each save writes rows with saveOrUpdate and
 * then calls the listener, and the read methods query those rows later. init must run before any
 * other method, because db and root stay null until then.
 */
package cn.belvitia.model.action.MainAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.db.DB_ROOT;
import cn.belvitia.model.utils.EntityOperateTools;
import cn.belvitia.model.utils.GsonJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CourseLibModelImpl implements CourseLibModel{
    DbManager db;
    Context context;
    DbManager.DaoConfig daoConfig;
    /**
     * Set by init. The network methods read its token, so they need init to have returned true.
     */
    DB_ROOT root;
    public CourseLibModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        this.daoConfig = daoConfig;
    }

    @Override
    public boolean init() {
        // The database handle is opened here, not in the constructor, so saveCategory, saveCourses
        // and the read methods all need init first.
        db= x.getDb(daoConfig);
        try {
            root=db.selector(DB_ROOT.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // True only when a root record was found. A DbException leaves root null and yields false.
        return root!=null;
    }

    @Override
    public void getCourseData(final MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",root.getToken());
        params.addBodyParameter("wsfunction","core_course_get_categories");
        // onCache returning false tells xUtils not to accept a cached result. Cancellation and
        // finish are ignored, so only success and error reach the listener.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // saveCategory calls the listener itself, so success is reported from there.
                saveCategory(result,listener);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }//获取目录

    @Override
    public void getCategory(final MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",root.getToken());
        params.addBodyParameter("wsfunction","core_course_get_courses");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                saveCourses(result,listener);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void saveCategory(String data, MyListener.BaseListener listener) {
        // The response is parsed as a JSON array of categories. The list returned by
        // EntityOperateTools.addCategoryIcon is what gets stored.
        List<DB_COURSE_CATEGORY> list= GsonJson.parseListJson(data,DB_COURSE_CATEGORY.class);
        list=new EntityOperateTools().addCategoryIcon(list);
        try {
            // saveOrUpdate inserts new rows and overwrites rows whose id already exists, so
            // repeating the download refreshes categories rather than duplicating them.
            db.saveOrUpdate(list);
            listener.onSuccess();
        } catch (DbException e) {
            listener.onSuccess();
            e.printStackTrace();
        }
    }

    @Override
    public void saveCourses(String data, MyListener.BaseListener listener) {
        List<DB_COURSE_SUMMARY> list= GsonJson.parseListJson(data,DB_COURSE_SUMMARY.class);
        list=new EntityOperateTools().addSummaryIcon(list);
        try {
            db.saveOrUpdate(list);
            listener.onSuccess();
        } catch (DbException e) {
            listener.onSuccess();
            e.printStackTrace();
        }
    }

    @Override
    public List<DB_COURSE_SUMMARY> readSchoolCourse() {
        List<DB_COURSE_SUMMARY> list=null;
        try {
           // Only courses whose visible column equals 1. Returns null when the query throws.
           list=db.selector(DB_COURSE_SUMMARY.class).where("visible","=","1").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DB_COURSE_SUMMARY> readFreeCourse() {
        List<DB_COURSE_SUMMARY> list=null;
        try {
            // The open-course category is the first row named 开放课程 or with idnumber -1; without
            // such a row there are no open courses.
            DB_COURSE_CATEGORY category=db.selector(DB_COURSE_CATEGORY.class).where("name","=","开放课程").or("idnumber","=","-1").limit(1).findFirst();
            // Example: if the matched category has id 5, the result is the visible courses with
            // categoryid 5. If either query throws, null is returned.
            list=category==null?new ArrayList<DB_COURSE_SUMMARY>():db.selector(DB_COURSE_SUMMARY.class).where("categoryid","=",category.getId()).and("visible","=","1").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DB_COURSE_CATEGORY> readSchoolCategory() {
        List<DB_COURSE_CATEGORY> list=null;
        try {
            // Only categories whose visible column equals 1. Returns null when the query throws.
            list=db.selector(DB_COURSE_CATEGORY.class).where("visible","=","1").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onDestroy() {

    }
}
