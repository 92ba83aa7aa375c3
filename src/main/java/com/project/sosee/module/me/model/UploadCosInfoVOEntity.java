package com.project.sosee.module.me.model;

/**
 * Answer of Upload.GetCosInfo: the storage to upload to and, for "qiniu", its token and zone.
 */
public class UploadCosInfoVOEntity {

    public String cloudtype;
    public QiniuInfo qiniuInfo;

    public static class QiniuInfo {
        public String qiniuToken;
        public String qiniu_zone;
    }
}
