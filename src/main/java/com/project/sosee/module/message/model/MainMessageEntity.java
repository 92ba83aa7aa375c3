package com.project.sosee.module.message.model;

import java.io.Serializable;

/**
 * One message of Message.GetList; Serializable because it is passed to MessageDetailsActivity.
 */
public class MainMessageEntity implements Serializable {

    private String avatar;
    private int msgType;
    private String content;
    private String addtime;

    public String getAvatar() {
        return avatar;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }
}
