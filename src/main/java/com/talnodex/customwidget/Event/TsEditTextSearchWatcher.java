package com.talnodex.customwidget.Event;

/**
 * Interface that represents a watcher (Observer), something that accepts
 * watched objects (Watchables).
 */
public interface TsEditTextSearchWatcher {

    /**
     * Update information on an watchable. Can be called by the Watchable when
     * there is new information to distribute to all Watchers.
     */
    void update(String content);

}
