/*
 * The logged-in user as Gson fills it from the server's answer, with setters for the profile
 * fields the app edits.
 */
package com.project.sosee.module.main.model;

/**
 * The logged-in user as login and register return it and as UserCacheUtils keeps it. sex is "0"
 * unset, "1" male, "2" female.
 */
public class UserCacheEntity {

    /**
     * id and token have no setters, so only deserialisation fills them; an edited copy keeps both.
     */
    private String id;
    /**
     * The session token of this login.
     */
    private String token;
    private String user_nicename;
    private String avatar;
    private String avatar_thumb;
    private String signature;
    /**
     * Kept as text, so comparisons must use strings such as "1", not numbers.
     */
    private String sex;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_thumb() {
        return avatar_thumb;
    }

    public void setAvatar_thumb(String avatar_thumb) {
        this.avatar_thumb = avatar_thumb;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
