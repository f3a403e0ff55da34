/*
 * Holds a course's structure in object form: its id, the overview section, the list of remaining
 * sections and a prebuilt HTML string. It mirrors the overview/structure/structurehtml split that
 * DB_COURSE_CONTENT stores as text.
 */
package cn.belvitia.model.entity.net;

import java.util.List;

public class CourseStructureEntity {
    private int id;
    private CourseContentEntity overView;
    private String structurehtml;
    private List<CourseContentEntity> structure;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CourseContentEntity getOverView() {
        return overView;
    }

    public void setOverView(CourseContentEntity overView) {
        this.overView = overView;
    }

    public List<CourseContentEntity> getStructure() {
        return structure;
    }

    public void setStructure(List<CourseContentEntity> structure) {
        this.structure = structure;
    }

    public String getStructurehtml() {
        return structurehtml;
    }

    public void setStructurehtml(String structurehtml) {
        this.structurehtml = structurehtml;
    }
}
