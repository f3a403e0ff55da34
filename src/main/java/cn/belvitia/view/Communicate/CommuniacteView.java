/*
 * Screen contract that maps a receiver name to a user id, sets the toolbar title and takes a
 * contact list.
 */
package cn.belvitia.view.Communicate;

import cn.belvitia.model.entity.net.ContactsEntity;

import java.util.List;

public interface CommuniacteView {
    int getSelectedUserId(String receiveName);
    void setSupportToolbarTitle(String title);


    void transList(List<ContactsEntity.ContactBean> contactBeanList);
}
