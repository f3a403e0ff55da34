/*
 * Groups course sections into five category lists (handouts, videos, resources, forums and
 * others), filled by EntityOperateTools.getTreeCourseContent. Each list holds copies of sections
 * that carry only that category's modules. Handouts gets one entry for every input section, even
 * one with no page modules, while the other four skip sections that have nothing in their
 * category. All lists are null until set.
 */
package cn.belvitia.model.entity.local;

import cn.belvitia.model.entity.net.CourseContentEntity;

import java.util.List;

public class TreeContentEntity {
    private List<CourseContentEntity> handouts;
    private List<CourseContentEntity> videos;
    private List<CourseContentEntity> resources;
    private List<CourseContentEntity> forums;
    private List<CourseContentEntity> others;

    public List<CourseContentEntity> getHandouts() {
        return handouts;
    }

    public void setHandouts(List<CourseContentEntity> handouts) {
        this.handouts = handouts;
    }

    public List<CourseContentEntity> getVideos() {
        return videos;
    }

    public void setVideos(List<CourseContentEntity> videos) {
        this.videos = videos;
    }

    public List<CourseContentEntity> getResources() {
        return resources;
    }

    public void setResources(List<CourseContentEntity> resources) {
        this.resources = resources;
    }

    public List<CourseContentEntity> getForums() {
        return forums;
    }

    public void setForums(List<CourseContentEntity> forums) {
        this.forums = forums;
    }

    public List<CourseContentEntity> getOthers() {
        return others;
    }

    public void setOthers(List<CourseContentEntity> others) {
        this.others = others;
    }
}
