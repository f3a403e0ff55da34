package cn.belvitia.model.entity.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of core_message_get_contacts. The lists start empty so that a new entity can be read
 * like an empty reply.
 */
public class ContactsEntity {
    private List<ContactBean> online = new ArrayList<>();
    private List<ContactBean> offline = new ArrayList<>();
    private List<ContactBean> strangers = new ArrayList<>();

    public List<ContactBean> getOnline() {
        return online;
    }

    public List<ContactBean> getOffline() {
        return offline;
    }

    public List<ContactBean> getStrangers() {
        return strangers;
    }

    /**
     * One contact; also the item of core_message_search_contacts.
     */
    public static class ContactBean {
        private int id;
        private String fullname;
        private String profileimageurl;
        /**
         * Number of unread messages from this contact.
         */
        private int unread;

        public int getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        public String getProfileimageurl() {
            return profileimageurl;
        }

        public int getUnread() {
            return unread;
        }
    }
}
