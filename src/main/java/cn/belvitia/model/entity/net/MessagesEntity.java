package cn.belvitia.model.entity.net;

import cn.belvitia.model.db.DB_MESSAGE;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of core_message_get_messages. The list starts empty, since every caller reads its size.
 */
public class MessagesEntity {
    private List<DB_MESSAGE> messages = new ArrayList<>();

    public List<DB_MESSAGE> getMessages() {
        return messages;
    }
}
