/*
 * Contract for searching contacts by text and reading back the latest search results.
 */
package cn.belvitia.model.action.CommuniAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.entity.net.ContactsEntity;

import java.util.List;

public interface CommunityModel {
    public void init();

    public void getSearchs(MyListener.BaseListener listener, String name);

    public List<ContactsEntity.ContactBean> readSearchs();
}
