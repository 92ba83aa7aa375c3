package com.project.sosee.frame.upload;

import java.io.File;

/**
 * A file to upload and the name the storage gave it once uploaded (its index in the list is not
 * kept: nothing reads it).
 */
public class UploadBean {

    private final File file;
    private String remoteFileName;

    public UploadBean(File file, int index) {
        this.file = file;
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
