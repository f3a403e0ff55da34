/*
 * Loads the course summaries whose categoryid matches the category given to init, using an xUtils
 * database opened from the supplied DaoConfig. init must run first, because readSummarys reads the
 * stored category's id.
 */
package cn.belvitia.model.action.SchoolAction;

import android.content.Context;

import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CategoryModelImpl implements CategoryModel {

    Context context;
    DbManager db;
    DB_COURSE_CATEGORY category;

    public CategoryModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        db = x.getDb(daoConfig);
    }

    @Override
    public void init(DB_COURSE_CATEGORY category) {
        this.category = category;
    }

    @Override
    public List<DB_COURSE_SUMMARY> readSummarys() {
        // Stays null when the query throws, so callers can get null as well as a list.
        List<DB_COURSE_SUMMARY> list = null;
        try {
            list = db.selector(DB_COURSE_SUMMARY.class)
                    .where("categoryid", "=", category.getId())
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
}
