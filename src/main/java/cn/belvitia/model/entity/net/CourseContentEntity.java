package cn.belvitia.model.entity.net;

import java.util.List;

/**
 * One course section of core_course_get_contents; field names are the reply's keys.
 */
public class CourseContentEntity {
    private int id;
    private String name;
    /**
     * 1 when the section is visible.
     */
    private int visible;
    private String summary;
    private int summaryformat;
    private List<ModulesBean> modules;

    public CourseContentEntity() {
    }

    public CourseContentEntity(int id, String name, int visible, String summary, int summaryformat) {
        this.id = id;
        this.name = name;
        this.visible = visible;
        this.summary = summary;
        this.summaryformat = summaryformat;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVisible() {
        return visible;
    }

    public String getSummary() {
        return summary;
    }

    public int getSummaryformat() {
        return summaryformat;
    }

    public List<ModulesBean> getModules() {
        return modules;
    }

    public void setModules(List<ModulesBean> modules) {
        this.modules = modules;
    }

    /**
     * One activity or resource of the section; modname tells its kind (page, url, resource,
     * folder, label, forum...).
     */
    public static class ModulesBean {
        private String url;
        private String name;
        private String description;
        private String modname;
        private List<ContentsBean> contents;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getModname() {
            return modname;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }

        public void setContents(List<ContentsBean> contents) {
            this.contents = contents;
        }

        /**
         * One file or link of the module.
         */
        public static class ContentsBean {
            private String filename;
            private String fileurl;
            /**
             * Seconds since 1970.
             */
            private long timemodified;
            /**
             * Local only: a drawable id for the file type, set by addFolderIcon.
             */
            private int icon;

            public String getFilename() {
                return filename;
            }

            public String getFileurl() {
                return fileurl;
            }

            public long getTimemodified() {
                return timemodified;
            }

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }
        }
    }
}
