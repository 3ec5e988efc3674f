package com.quasavia.voicerecording.models;

import java.io.File;

/**
 * A saved recording: a file in the recordings folder.
 */
public class RecordingItem {
    private final File file;

    public RecordingItem(File file) {
        this.file = file;
    }

    /**
     * @return the file name without its extension
     */
    public String getName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getPath() {
        return file.getPath();
    }

    public long getDate() {
        return file.lastModified();
    }

    public long getSize() {
        return file.length();
    }

    @Override
    public String toString() {
        return getName();
    }
}
