/*
 * Contact screen hooks: receive the contacts entity, refresh, and report errors.
 */
package cn.belvitia.view.Communicate;

import cn.belvitia.model.entity.net.ContactsEntity;

public interface ContactView {
    void setContactList(ContactsEntity contactsEntity);
    void setRefresh();

    void answerError();
}
