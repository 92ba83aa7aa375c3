package com.project.mylibrary.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * 基于 MMKV 的键值存储，对象以 JSON 字符串保存。
 */
public class HelpMMKV {

    private static final HelpMMKV instance = new HelpMMKV();

    private final Gson gson = new Gson();

    public static HelpMMKV getInstance() {
        return instance;
    }

    /**
     * Stores a Boolean, the only type the callers pass.
     */
    public boolean setValue(String key, Object value) {
        return MMKV.defaultMMKV().encode(key, (Boolean) value);
    }

    /**
     * Reads a Boolean, or the default when the key is absent.
     */
    public Object getValue(String key, Object defaultValue) {
        return MMKV.defaultMMKV().decodeBool(key, (Boolean) defaultValue);
    }

    public boolean set2Object(String key, Object object) {
        return MMKV.defaultMMKV().encode(key, gson.toJson(object));
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public <T> T get2Object(String key, Class<T> clazz) {
        String json = MMKV.defaultMMKV().decodeString(key, null);
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, clazz);
    }

    public void removeValueForKey(String key) {
        MMKV.defaultMMKV().removeValueForKey(key);
    }
}
