package com.quasavia.voicerecording.interfaces;

/**
 * The recordings list: reloads the recordings folder, or sorts what it shows.
 */
public interface RecordListController {
    void reloadRecords();

    void sortRecords();
}
