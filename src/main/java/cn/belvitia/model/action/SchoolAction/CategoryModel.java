/*
 * Reads the course summaries of one category, which init sets before readSummarys is called.
 */
package cn.belvitia.model.action.SchoolAction;

import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;

import java.util.List;

public interface CategoryModel {

    public void init(DB_COURSE_CATEGORY category);

    public List<DB_COURSE_SUMMARY> readSummarys();

}
