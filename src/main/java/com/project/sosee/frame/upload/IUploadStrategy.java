package com.project.sosee.frame.upload;

import java.util.List;

/**
 * onFinish on UploadCallback gets the same list back, with whether every file was uploaded.
 */
public interface IUploadStrategy {

    /**
     * 文件上传
     *
     * @param list 被上传文件集合
     */
    void upload(List<UploadBean> list, boolean isMulti, UploadCallback callback);

    /**
     * 取消上传
     */
    void cancelUpload();


}
