/*
 * Backs one course's screen: init loads the chosen course summary, the server token from the first
 * stored DB_ROOT row and the current user from a cached JSON file, and the other calls read those
 * fields, so init must run first. Network methods post form fields with that token to the web
 * service, pass the JSON reply to a save method, and answer the caller through MyListener
 * callbacks. Course contents go to both a cache file and the database, with folders created under
 * external storage. Course status combines the stored enrolment list with a remote
 * enrolment-method check.
 */
package cn.belvitia.model.action.SchoolAction;

import android.content.Context;
import android.os.Environment;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.db.DB_ROOT;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.db.DB_USER_COURSES;
import cn.belvitia.model.entity.local.CourseIDEntity;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.entity.net.CourseOverViewEntity;
import cn.belvitia.model.utils.EntityOperateTools;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CourseSummaryModelImpl implements CourseSummaryModel {
    Context context;
    DbManager.DaoConfig daoConfig;
    DbManager db;
    FileManagerContext fileManagerContext;
    /**
     * The course this instance works on, set by init; its id goes into every course request and
     * its full name becomes the folder name.
     */
    DB_COURSE_SUMMARY entity;
    /**
     * Replaced in init by the first stored DB_ROOT row, whose token authenticates every
     * web-service request.
     */
    DB_ROOT root=new DB_ROOT();
    /**
     * Replaced in init by the user parsed from the CURRENT_USER cache file; a null result marks a
     * guest, which getUserCoursesFromNet and getCourseStatus check for.
     */
    DB_USER user=new DB_USER();


    public CourseSummaryModelImpl(Context context, DbManager.DaoConfig daoConfig){
        this.context=context;
        this.daoConfig=daoConfig;
        // Opens the xUtils database for the given config; every read and save in this class goes
        // through this one handle.
        db= x.getDb(daoConfig);
        fileManagerContext=new FileManagerContext(context);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void init(DB_COURSE_SUMMARY entity) {
        this.entity=entity;
        try {
            // On a DbException root keeps its previous value, which on the first call is the blank
            // DB_ROOT from the field initializer.
            root=db.selector(DB_ROOT.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        user= GsonJson.parseJson(fileManagerContext.readCache(FileConfig.CURRENT_USER),DB_USER.class);
    }


    @Override
    public void getCourseContentFromNet(final MyListener.BaseListener listener) {
        // Posts the token, the contents function and the course id as form fields; the reply JSON
        // is parsed and stored by saveCourseContent.
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",root.getToken() );
        params.addBodyParameter("wsfunction", "core_course_get_contents");
        params.addBodyParameter("courseid", String.valueOf(entity.getId()));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means a cached reply is not taken as the result, so the request
                // goes on to the server.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                saveCourseContent(result,listener);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            // A cancelled request calls neither listener method, so the caller gets no answer.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void getCourseContentFromLocal(MyListener.BaseListener listener) {
        // Only whether a row exists is reported; the row itself is read later through
        // readCourseContent.
        DB_COURSE_CONTENT content=new DB_COURSE_CONTENT();
        // Without a user neither listener method is called.
        if(user!=null) {
            try {
                content=db.selector(DB_COURSE_CONTENT.class).where("courseId","=",entity.getId()).limit(1).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
            if(content!=null){
                listener.onSuccess();
            }else {
                listener.onError();
            }
        }
    }

    @Override
    public void getUserCoursesFromNet(final MyListener.BaseListener listener) {
        // A guest has no courses to fetch; getCourseStatus then reports 0.
        if(user==null){listener.onSuccess();return;}
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",root.getToken() );
        params.addBodyParameter("wsfunction", "core_enrol_get_users_courses");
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
    public void getUserCoursesFromLocal(MyListener.BaseListener listener) {
        DB_USER_COURSES user_courses=null;
        try {
            // Looks up the enrolment record that saveCourses stores for this user, keyed on
            // userid.
            user_courses=db.selector(DB_USER_COURSES.class).where("userid","=",user.getId()).limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(user_courses!=null){
            listener.onSuccess();
        }else {
            listener.onError();
        }
    }

    @Override
    public void saveCourses(String result, MyListener.BaseListener listener) {
      // Each element of the reply is one course the user is enrolled in; only its id and
      // enrolled-user count are used here.
      List<CourseOverViewEntity> list=GsonJson.parseListJson(result,CourseOverViewEntity.class);
        DB_USER_COURSES user_courses=new DB_USER_COURSES();
        user_courses.setUserid(user.getId());
        List <DB_COURSE_SUMMARY > db_course_summaries=new ArrayList<>();
        // Ids are gathered into an array for the SQL in clause, e.g. a reply listing courses 3 and
        // 7 gives in (3, 7).
        Integer[] ids= new Integer[list.size()];
        for(Integer i=0;i<list.size();i++){
            ids[i]=list.get(i).getId();
        }
        try {
            // Only summaries already stored locally are updated; a course in the reply with no
            // local summary row gets none. If this query throws, the empty list stays and only the
            // id record is saved.
            db_course_summaries=db.selector(DB_COURSE_SUMMARY.class).where("id","in",ids).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        List<CourseIDEntity>idEntities=new ArrayList<>();
        for(int i=0;i<list.size();i++){
            idEntities.add(new CourseIDEntity(list.get(i).getId()));
        }
        // The enrolment list is kept as a JSON array of CourseIDEntity, which getCourseStatus
        // parses back to test membership.
        user_courses.setCourseids(new Gson().toJson(idEntities));
        for(int i=0;i<list.size();i++){
            for(int j=0;j<db_course_summaries.size();j++){
                // Copies the server's enrolled-user count onto the local summary with the same id.
                if(list.get(i).getId()==db_course_summaries.get(j).getId()){
                    db_course_summaries.get(j).setEnrolledusercount(list.get(i).getEnrolledusercount());
                }
            }
        }
        try {
            // Both saves run before onSuccess; a failure in either reports onError instead.
            db.saveOrUpdate(user_courses);
            db.saveOrUpdate(db_course_summaries);
            listener.onSuccess();
        } catch (DbException e) {
            e.printStackTrace();
            listener.onError();

        }
    }

    @Override
    public void saveCourseContent(String result, MyListener.BaseListener listener) {
        DB_COURSE_CONTENT  content=new DB_COURSE_CONTENT ();
        // The course id is set first because readCourseContent and getCourseContentFromLocal find
        // the content row by courseId.
        content.setCourseid(entity.getId());
        List<CourseContentEntity>   entities= GsonJson.parseListJson(result,CourseContentEntity.class);
       content= new EntityOperateTools().parseCourseContent(content,entities);
       // createDir records the course folder path on the content object, so it has to run before
       // the cache and database writes.
       content=createDir(content,entities);
        // The JSON copy in the cache file is written before the database save, and onSuccess is
        // called even when that save throws.
        fileManagerContext.saveCache(FileConfig.CURRENT_COURSE_CONTENT,new Gson().toJson(content));
        try {
            db.saveOrUpdate(content);
        } catch (DbException e) {
            e.printStackTrace();
        }
        listener.onSuccess();
    }

    @Override
    public DB_COURSE_CONTENT  readCourseContent() {
        DB_COURSE_CONTENT  content=new DB_COURSE_CONTENT ();
        try {
            // If no row matches, the result of findFirst is returned as is; if the query throws,
            // the blank object created above is returned.
            content=db.selector(DB_COURSE_CONTENT .class).where("courseId","=",entity.getId()).limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return content;
    }

    // Status codes: -1 database error, 0 no user, 1 enrolled, 2 no enrolment method, 3 enrolment possible
    @Override
    public void getCourseStatus( final MyListener.ReadCStatusListener listener) {
        DB_USER_COURSES user_courses=new DB_USER_COURSES();
        if(user!=null) {
            try {
                // A user without a stored course row leaves user_courses null here, and is taken
                // to have no courses.
                user_courses = db.selector(DB_USER_COURSES.class).where("userid", "=", user.getId()).limit(1).findFirst();
            } catch (DbException e) {
                listener.onReturn(-1);
                e.printStackTrace();
                return;
            }
            List<CourseIDEntity> idList =GsonJson.parseListJson(user_courses==null?null:user_courses.getCourseids(),CourseIDEntity.class);
           // Finding this course's id in the stored list gives code 1; otherwise the answer comes
           // later from the asynchronous enrolment-method request.
           boolean enrol= new EntityOperateTools().getCourseStatus(entity.getId(),idList);
            if(enrol){
                listener.onReturn(1);
            }else {
                getCourseEnrollMethod(listener);
            }
        }else {listener.onReturn(0);}
    }

    @Override
    public void getCourseEnrollMethod(final MyListener.ReadCStatusListener listener ) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",root.getToken() );
        params.addBodyParameter("wsfunction", "core_enrol_get_course_enrolment_methods");
        params.addBodyParameter("courseid", String.valueOf(entity.getId()));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {

                // An empty JSON array means the course offers no enrolment method (code 2); any
                // other reply body counts as enrollable (code 3).
                if (result.equals("[]")){
                    listener.onReturn(2);
                }else {listener.onReturn(3);}
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is reported like a course with no enrolment methods, code 2,
                // not as -1.
                listener.onReturn(2);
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
    public void enroll(final MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",root.getToken() );
        params.addBodyParameter("wsfunction", "enrol_manual_enrol_users");
        // The enrolments[0][...] names use the indexed form-field encoding of the service's array
        // parameter, here one enrolment of this user in this course.
        params.addBodyParameter("enrolments[0][roleid]", "5");
        params.addBodyParameter("enrolments[0][userid]",String.valueOf(user.getId()));
        params.addBodyParameter("enrolments[0][courseid]", String.valueOf(entity.getId()));
        // Connection attempts give up after 5000 ms and end in onError.
        params.setConnectTimeout(5000);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                listener.onSuccess();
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
    public DB_COURSE_CONTENT createDir(DB_COURSE_CONTENT  content, List<CourseContentEntity> entities) {
           // All course folders live under KMoodle/course on external storage; mkdirs also creates
           // any missing parent folders.
           File rootfile=new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString()+"/KMoodle/course");
           if(!rootfile.exists()){
               rootfile.mkdirs();
           }
        // The course full name becomes the folder name; a name such as ../x resolves outside
        // rootfile, and the check below then returns content with no profile path set.
        File coursefile=new File(rootfile,"/"+entity.getFullname());
        if(!isWithinDir(rootfile,coursefile)){
            return content;
        }
        if(!coursefile.exists()){
            coursefile.mkdirs();
        }
        for(int i=0;i<entities.size();i++){
           // One subfolder per content entry, named after the entry; an entry whose name resolves
           // outside the course folder is skipped, not created.
           File unit=new File(coursefile,"/"+entities.get(i).getName());
            if(!isWithinDir(coursefile,unit)){
                continue;
            }
            if(!unit.exists()){
                unit.mkdirs();
            }
        }
        // Only reached when the course folder passed the containment check.
        content.setProfilepath(coursefile.getAbsolutePath());
        return content;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links: with base /base/course,
     * target ../x becomes /base/x and fails. Appending the separator keeps a sibling such as
     * /base/course2 from matching on prefix alone. A target equal to base counts as inside, and
     * any IOException counts as outside.
     */
    private static boolean isWithinDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


}
