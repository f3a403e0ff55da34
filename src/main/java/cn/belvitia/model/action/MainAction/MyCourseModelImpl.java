/*
 * Tracks which courses the logged-in user is enrolled in. init loads the user flagged isLogin.
 * getCourses posts core_enrol_get_users_courses with that user's token and id, and passes the JSON
 * to saveCourses. saveCourses stores the enrolled ids as a JSON list in a DB_USER_COURSES row and
 * copies each course's enrolled-user count onto the matching DB_COURSE_SUMMARY rows, which must
 * already exist from the course library. readCourses reverses this, turning the stored ids back
 * into summary rows.
 */
package cn.belvitia.model.action.MainAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.db.DB_USER_COURSES;
import cn.belvitia.model.entity.local.CourseIDEntity;
import cn.belvitia.model.entity.net.CourseOverViewEntity;
import cn.belvitia.model.utils.GsonJson;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyCourseModelImpl implements MyCourseModel{
    Context context;
    DbManager.DaoConfig daoConfig;
    DbManager db;
    DB_USER user;
    public MyCourseModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        this.daoConfig = daoConfig;
        db= x.getDb(daoConfig);
    }

    @Override
    public void init() {
        try {
            // Must run before the other methods, because getCourses, saveCourses and readCourses
            // all dereference user.
            user=db.selector(DB_USER.class).where("isLogin","=",true).limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getCourses(final MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",user.getToken());
        params.addBodyParameter("wsfunction","core_enrol_get_users_courses");
        // The server is asked for this user's enrolments, and the same id becomes the userid of
        // the stored row.
        params.addBodyParameter("userid",String.valueOf(user.getId()));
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
    public void saveCourses(String data, MyListener.BaseListener listener) {
        List<CourseOverViewEntity>list=GsonJson.parseListJson(data,CourseOverViewEntity.class);
        DB_USER_COURSES user_courses=new DB_USER_COURSES();
        user_courses.setUserid(user.getId());
        List<DB_COURSE_SUMMARY>db_course_summaries=new ArrayList<>();
        // The ids are gathered into an array so a single in query fetches every matching summary.
        Integer ids[]=new Integer[list.size()];
        for(Integer i=0;i<list.size();i++){
            ids[i]=list.get(i).getId();
        }
        try {
           // Only courses already in the summary table come back. An enrolled course missing from
           // the table gets no summary update. If the query throws, the empty list created above
           // is kept.
           db_course_summaries=db.selector(DB_COURSE_SUMMARY.class).where("id","in",ids).findAll();
           // Null while the table does not exist yet, before the course library was first stored.
           if(db_course_summaries==null) db_course_summaries=new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
        }
        List<CourseIDEntity>idEntities=new ArrayList<>();
        for(int i=0;i<list.size();i++){
            idEntities.add(new CourseIDEntity(list.get(i).getId()));
        }
        // Every enrolled id is recorded, whether or not it was found locally. Example: a response
        // with ids 3 and 7, and a summary row only for 3, stores both ids but updates only course
        // 3.
        user_courses.setCourseids(new Gson().toJson(idEntities));
        for(int i=0;i<list.size();i++){
            for(int j=0;j<db_course_summaries.size();j++){
                // This nested scan copies the server's enrolled-user count onto each summary with
                // the same id; its cost grows with the response size times the number of matched
                // rows.
                if(list.get(i).getId()==db_course_summaries.get(j).getId()){
                    db_course_summaries.get(j).setEnrolledusercount(list.get(i).getEnrolledusercount());
                }
            }
        }
        try {
            // Both writes happen before onSuccess. A DbException from either one sends onError
            // instead.
            db.saveOrUpdate(user_courses);
            db.saveOrUpdate(db_course_summaries);
            listener.onSuccess();
        } catch (DbException e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    @Override
    public List<DB_COURSE_SUMMARY> readCourses() {
        DB_USER_COURSES user_courses=new DB_USER_COURSES();
        try {
          // Null while saveCourses has saved no row for this user yet.
          user_courses=db.selector(DB_USER_COURSES.class).where("userid","=",user.getId()).limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // No stored enrolment row means an empty result rather than null.
        if(user_courses==null) return new ArrayList<>();
        List<CourseIDEntity>list=GsonJson.parseListJson(user_courses.getCourseids(),CourseIDEntity.class);
        Integer []ids=new Integer[list.size()];
        for(int i=0;i<list.size();i++){
            ids[i]=list.get(i).getId();
        }
        List<DB_COURSE_SUMMARY>returnlist=new ArrayList<>();
        try {
            // Continuing the example, ids 3 and 7 yield only course 3's row until course 7's
            // summary is stored. If the query throws, the empty list from above is returned.
            returnlist=db.selector(DB_COURSE_SUMMARY.class).where("id","in",ids).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return returnlist;
    }

    @Override
    public void onDestroy() {

    }
}
