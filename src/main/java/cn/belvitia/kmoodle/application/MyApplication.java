/*
 * Application entry point that sets up process-wide services once at startup. It keeps a static
 * Context, initializes xUtils, opens the local database, and configures the global ImageLoader. It
 * also builds the shared display options in mOptions, which the adapters pass to displayImage when
 * they load avatars. The order in onCreate matters because the database step goes through xUtils.
 */
package cn.belvitia.kmoodle.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.belvitia.kmoodle.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 继承Application的应用
 */
public class MyApplication extends Application {

    /**
     * Holds the Application itself, so it lives as long as the process; it is null until onCreate
     * runs.
     */
    private static Context context;
    public static DisplayImageOptions mOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        // xUtils must be initialized before initDao calls x.getDb.
        x.Ext.init(this);
        initDao();
        initImageLoader(this);
    }

    public static Context getContext() {
        return context;
    }

    //配置数据库
    public DbManager.DaoConfig daoConfig;

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public void initDao(){
       // Configures database test.db, version 2, in the directory derived from
       // getDatabasePath("database"). Write-ahead logging is switched on each time the database
       // opens, and the upgrade callback does nothing.
       daoConfig = new DbManager.DaoConfig()
                .setDbName("test.db")
                .setDbDir(new File(getApplicationContext().getDatabasePath("database").getAbsolutePath()))
                .setDbVersion(2).setDbOpenListener(new DbManager.DbOpenListener()
                {
                    @Override
                    public void onDbOpened(DbManager db)
                    {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                }).setDbUpgradeListener(new DbManager.DbUpgradeListener()
                {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion)
                    {
                    }
                });
        x.getDb(daoConfig);
    }

    //配置ImageLoader
    public void initImageLoader(Context context){
        // The disk cache folder is img inside the app's external cache directory, and it is
        // created if it is absent.
        File cachedir= new File(context.getExternalCacheDir().toString()+"/img");
        if (!cachedir.exists()) {
            cachedir.mkdirs();
        }
        //使用ImageLoader加载网络图片至主页
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
               context)
                .memoryCacheExtraOptions(360, 480)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 使用UsingFreqLimitedMemoryCache
                // 替换默认的FIFOLimitedMemoryCache 管理内存缓存。使用这种缓存方式的使用频率会被跟踪，当达到内存缓存最大值时删除使用频率最低的
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(200 *1024*1024)
                //UnlimitedDiskCache 是一个无限制磁盘缓存
                 .diskCache(new UnlimitedDiskCache(cachedir)).diskCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                //允许打印DEBUG消息
                .writeDebugLogs()
                .build();
        // Worked size: a 360x480 image decoded as RGB_565 takes 360*480*2 = 345,600 bytes, so the
        // 2 MB (2,097,152-byte) frequency-limited memory cache holds about six. Three loader
        // threads run at priority NORM_PRIORITY - 2 = 3, and the newest request is served first
        // (LIFO).
        ImageLoader.getInstance().init(config);

        //设置显示图片属性
        mOptions=new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.load_ing)
                .showImageOnFail(R.drawable.load_failed)
                .cacheOnDisk(true)//是否设置缓存SDcard
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}
