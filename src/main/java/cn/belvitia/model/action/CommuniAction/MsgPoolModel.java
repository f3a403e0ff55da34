/*
 * Contract for paging one conversation: init sets both sides, getMsgs starts from two offsets, the
 * get and parse pairs handle the sent and read sides, and saveMsgs stores the result.
 */
package cn.belvitia.model.action.CommuniAction;

import cn.belvitia.model.action.MyListener;

public interface MsgPoolModel {

    //初始化对象
    void init(Object user,Object other);

    void getMsgs(int sendStart,int readStart, MyListener.BaseListener listener);

    void getSendMsg(int from,MyListener.BaseListener listener);

    void parseSendMsg(String data,MyListener.BaseListener listener);

    void getReadMsg(int from,MyListener.BaseListener listener);

    void parseReadMsg(String data,MyListener.BaseListener listener);

    //保存消息到数据库里面
    void saveMsgs();
}
