package com.project.sosee.frame.upload;

import java.io.File;

/**
 * A file to upload, its index in the upload list, and the name the storage gave it once uploaded.
 */
public class UploadBean {

    private final File file;
    private final int index;
    private String remoteFileName;

    public UploadBean(File file, int index) {
        this.file = file;
        this.index = index;
    }

    public File getFile() {
        return file;
    }

    public String getRemoteFileName() {
        return remoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }
}
