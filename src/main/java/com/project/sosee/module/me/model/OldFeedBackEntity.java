package com.project.sosee.module.me.model;

/**
 * The stored feedback that FeedBack.Create answers.
 */
public class OldFeedBackEntity {

    public String id;
    public String uid;
    public String content;
    public String thumb;
    public String version;
    public String platform;
    public String addtime;
}
