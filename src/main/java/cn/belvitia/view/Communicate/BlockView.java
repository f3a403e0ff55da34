/*
 * Screen contract that receives the user entries of a BlocksEntity, plus refresh and error
 * signals.
 */
package cn.belvitia.view.Communicate;

import cn.belvitia.model.entity.net.BlocksEntity;

import java.util.List;

public interface BlockView {
    void setBlockList(List<BlocksEntity.UsersBean> usersBeans);
    void setRefresh();
    void answerError();

}
