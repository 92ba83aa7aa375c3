/*
 * Static helpers over the HelpMMKV key-value store. They keep a privacy-consent flag under
 * "isPrivacy" and the logged-in user's UserCacheEntity as one object under "UserCache". Each
 * profile setter reads the whole entity, changes one or two fields and writes it all back; when no
 * entity is cached it returns false without saving. Login state is not stored: it is derived from
 * the cached entity's id and token, and loginOut removes the entity key.
 */
package com.project.sosee.utils;

import android.text.TextUtils;

import com.project.mylibrary.utils.HelpMMKV;
import com.project.sosee.module.main.model.UserCacheEntity;

/**
 * 用于保存的用户数据信息
 */
public class UserCacheUtils {

    /**
     * 获取是否查看了隐私策略
     */
    public static boolean getIsPrivacy() {
        // getValue returns Object, hence the cast; the default of false means an unset flag counts
        // as not accepted.
        return (Boolean) HelpMMKV.getInstance().getValue("isPrivacy", false);
    }

    /**
     * 设置隐私策略查看
     *
     * @param isPrivacy 是否复选了隐私策略
     */
    public static boolean setIsPrivacy(boolean isPrivacy) {
        return HelpMMKV.getInstance().setValue("isPrivacy", isPrivacy);
    }

    /**
     * 判断是否登录
     */
    public static boolean isLogin() {
        UserCacheEntity userEntity = getUserEntity();
        if (userEntity != null) {
            String id = userEntity.getId();
            String token = userEntity.getToken();
            // TextUtils.isEmpty is true for both null and "", so either one missing means logged
            // out.
            return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token);
        }
        return false;
    }

    /**
     * 获取用户ID
     */
    public static String getUserUid() {
        UserCacheEntity userEntity = getUserEntity();
        // Returns "" when nothing is cached; a cached entity's id is returned as it is, even when
        // it is null or empty.
        return userEntity != null ? userEntity.getId() : "";
    }

    /**
     * 获取用户Token
     */
    public static String getUserToken() {
        UserCacheEntity userEntity = getUserEntity();
        return userEntity != null ? userEntity.getToken() : "";
    }

    /**
     * 更换用户性别
     *
     * @param sex 用户性别
     */
    public static boolean setUserGender(String sex) {
        // Fields this setter does not touch are written back as they were read, because the whole
        // object is saved under the one key.
        UserCacheEntity userEntity = getUserEntity();
        if (userEntity != null) {
            userEntity.setSex(sex);
            return saveUserEntity(userEntity);
        }
        return false;
    }

    /**
     * 更换用户头像
     *
     * @param avatar      头像链接
     * @param avatarThumb 头像缩略图
     */
    public static boolean setUserAvatar(String avatar, String avatarThumb) {
        UserCacheEntity userEntity = getUserEntity();
        if (userEntity != null) {
            userEntity.setAvatar(avatar);
            userEntity.setAvatar_thumb(avatarThumb);
            return saveUserEntity(userEntity);
        }
        return false;
    }

    /**
     * 更换用户昵称
     *
     * @param nickName 用户昵称
     */
    public static boolean setUserNickName(String nickName) {
        UserCacheEntity userEntity = getUserEntity();
        if (userEntity != null) {
            userEntity.setUser_nicename(nickName);
            return saveUserEntity(userEntity);
        }
        return false;
    }

    /**
     * 更换用户签名
     *
     * @param signature 用户签名
     */
    public static boolean setUserSignatures(String signature) {
        UserCacheEntity userEntity = getUserEntity();
        if (userEntity != null) {
            userEntity.setSignature(signature);
            return saveUserEntity(userEntity);
        }
        return false;
    }

    /**
     * 获取保存的用户信息
     */
    public static UserCacheEntity getUserEntity() {
        return HelpMMKV.getInstance().get2Object("UserCache", UserCacheEntity.class);
    }

    /**
     * 保存用户信息
     *
     * @param userCacheEntity 用户的缓存信息
     */
    public static boolean saveUserEntity(UserCacheEntity userCacheEntity) {
        return HelpMMKV.getInstance().set2Object("UserCache", userCacheEntity);
    }

    /**
     * 退出登录
     */
    public static void loginOut() {
        // Only the user entity is removed; the privacy flag is kept under its own key and survives
        // logout.
        HelpMMKV.getInstance().removeValueForKey("UserCache");
    }

}
