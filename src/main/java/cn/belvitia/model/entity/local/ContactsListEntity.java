/*
 * Holds one titled group of a contact list: a name plus the ContactsEntity.ContactBean items under
 * it. Both are set and read through plain accessors with no checks, so either stays null until its
 * setter is called.
 */
package cn.belvitia.model.entity.local;

import cn.belvitia.model.entity.net.ContactsEntity;

import java.util.List;

/**
 * One group of the contact list: its title and its contacts.
 */
public class ContactsListEntity {
    private String name;
    private List<ContactsEntity.ContactBean> contactBeans;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ContactsEntity.ContactBean> getContactBeans() {
        return contactBeans;
    }

    public void setContactBeans(List<ContactsEntity.ContactBean> contactBeans) {
        this.contactBeans = contactBeans;
    }
}
