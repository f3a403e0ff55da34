/*
 * Contract for fetching the current user's contacts, storing the raw reply and reading it back
 * parsed.
 */
package cn.belvitia.model.action.CommuniAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.entity.net.ContactsEntity;

public interface ContactModel {
    public void init();

    public void getContacts(MyListener.BaseListener listener);

    public void saveContacts(String data);

    public ContactsEntity readContacts();
}
