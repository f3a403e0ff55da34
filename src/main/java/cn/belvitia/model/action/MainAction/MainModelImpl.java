/*
 * Handles start-up and session state for the main screen. checkData looks up the user flagged
 * isLogin; when one is found, it keeps that user in the user field, saves a DB_CONFIG row keyed to
 * the user's id and passes the user to the listener. logout and saveConfig read that field, so
 * checkData must have found a user first. createDir prepares the folder tree on external storage,
 * and saveUser and logout write or blank the cached current user through FileManagerContext.
 */
package cn.belvitia.model.action.MainAction;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_CONFIG;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.utils.FileManagerContext;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MainModelImpl implements MainModel {
    Context context;
    DbManager.DaoConfig daoConfig;
    DbManager db;
    /**
     * One DB_CONFIG object is reused for every saveConfig call; only its id is changed there, to
     * the user's id.
     */
    DB_CONFIG config;
    FileManagerContext fileManagerContext;
    DB_USER user;
    public MainModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context=context;
        this.daoConfig=daoConfig;
        db= x.getDb(daoConfig);
        fileManagerContext=new FileManagerContext(context);
        config=new DB_CONFIG();
    }


    @Override
    public void createDir() {
        // Builds the root folder under external storage; mkdirs also creates any missing parent
        // folders.
        File rootfile=new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString()+ "/KMoodle");
        if(!rootfile.exists()){
            rootfile.mkdirs();
        }
        // Each of the five subfolders is created only if absent, so calling createDir again leaves
        // existing folders as they are.
        String []files={"user","course","file","resource","config"};
        for(int i=0;i<files.length;i++){
            File dir=new File(rootfile,"/"+files[i]);
            if(!dir.exists()){
                dir.mkdirs();
            }
        }
    }

    @Override
    public void checkData(MyListener.ReadObjectListener listener) {
        try {
            user=db.selector(DB_USER.class).where("isLogin","=",true).limit(1).findFirst();
           List<DB_USER> list=db.selector(DB_USER.class).findAll();
            if(list!=null){
                for(int i=0;i<list.size();i++){
                    // only the id is logged, the stored user holds its token
                    Log.i("tag",String.valueOf(list.get(i).getId()));
                }
            }
            // saveConfig runs before the listener, so the config row exists when the caller
            // continues.
            if(user!=null){
                saveConfig();
                listener.onSuccess(user);

            }else {
                // No logged-in user and a failed query both reach onError, so callers cannot tell
                // them apart.
                listener.onError();
            }
        } catch (DbException e) {
            listener.onError();
            e.printStackTrace();
        }
    }

    @Override
    public void saveConfig() {
        config.setId(user.getId());
        try {
            db.saveBindingId(config);
            db.saveOrUpdate(config);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(MyListener.BaseListener listener) {
        // The user row is kept but unflagged, so the next checkData finds no logged-in user.
        user.setIsLogin(false);
        try {
            db.saveOrUpdate(user);
            listener.onSuccess();
        } catch (DbException e) {
            listener.onError();
            e.printStackTrace();
        }
        // Runs whether or not the database save succeeded, so the cached user is blanked even
        // after onError.
        fileManagerContext.saveCache(FileConfig.CURRENT_USER,"");
    }

    @Override
    public void saveUser(DB_USER user) {
        // Stores the user as Gson JSON under the same cache key that logout blanks.
        new FileManagerContext(context).saveCache(FileConfig.CURRENT_USER,new Gson().toJson(user));
    }

    @Override
    public void onDestroy() {

    }
}
