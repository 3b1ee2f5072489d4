/*
 * Callbacks to start creating an event and to toggle the event list.
 */
package com.garrirex.messenger.Interface;

public interface EventReminderListener {
    void onCreateEvent();
    void showEventList(boolean isShowEvent);
}
