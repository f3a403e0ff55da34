/*
 * Contract for fetching the current user's blocked users, storing the raw reply and reading it
 * back parsed.
 */
package cn.belvitia.model.action.CommuniAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.entity.net.BlocksEntity;

import java.util.List;

public interface BlockModel {
    public void init();

    public void getBlocks(MyListener.BaseListener listener);

    public void saveBlocks(String data);

    public List<BlocksEntity.UsersBean> readBlocks();
}
