package com.talnodex.customwidget.Event;

/**
 * Interface that represents a watched (Observable), something that has
 * watchers.
 */
public interface TsEditTextSearchWatched {

    public void addWatcher(TsEditTextSearchWatcher watcher);

    public void removeWatcher(TsEditTextSearchWatcher watcher);

    /**
     * Passes the content to the registered watchers.
     */
    public void notifyWatchers(String content);

}
