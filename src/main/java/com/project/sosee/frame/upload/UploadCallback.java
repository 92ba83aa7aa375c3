package com.project.sosee.frame.upload;

import java.util.List;

/**
 * There is no separate failure method, so every outcome ends in onFinish.
 */
public interface UploadCallback {

    /**
     * 文件上传结束
     *
     * @param list 被上传文件集合
     * @param success 是否全部上传成功
     */
    void onFinish(List<UploadBean> list, boolean success);

}
