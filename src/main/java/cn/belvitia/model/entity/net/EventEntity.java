/*
 * Wraps a reply's calendar events as DB_EVENT rows plus its warnings, kept as untyped objects.
 * Both lists start null.
 */
package cn.belvitia.model.entity.net;

import cn.belvitia.model.db.DB_EVENT;

import java.util.List;

/**
 * Reply of core_calendar_get_calendar_events.
 */
public class EventEntity {
    private List<DB_EVENT> events;
    private List<Object> warnings;

    public List<DB_EVENT> getEvents() {
        return events;
    }

    public List<Object> getWarnings() {
        return warnings;
    }
}
