/*
 * Pairs a stored DB_MESSAGE with a ContactsEntity.ContactBean so that one list row carries both.
 * Both fields are null until their setters run.
 */
package cn.belvitia.model.entity.local;

import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.entity.net.ContactsEntity;

public class MessagesListEntity {
    private DB_MESSAGE message;
    private ContactsEntity.ContactBean contactBean;

    public ContactsEntity.ContactBean getContactBean() {
        return contactBean;
    }

    public void setContactBean(ContactsEntity.ContactBean contactBean) {
        this.contactBean = contactBean;
    }

    public DB_MESSAGE getMessage() {
        return message;
    }

    public void setMessage(DB_MESSAGE message) {
        this.message = message;
    }
}
