/*
 * Carries a reply's blocked users as a list of UsersBean, each with an id, a full name and a
 * picture url. The list has no initial value and no setter, so it is null unless the reply
 * supplied it.
 */
package cn.belvitia.model.entity.net;

import java.util.List;

/**
 * Reply of core_message_get_blocked_users.
 */
public class BlocksEntity {
    private List<UsersBean> users;

    public List<UsersBean> getUsers() {
        return users;
    }

    /**
     * One blocked user.
     */
    public static class UsersBean {
        private int id;
        private String fullname;
        private String profileimageurl;

        public int getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        public String getProfileimageurl() {
            return profileimageurl;
        }
    }
}
