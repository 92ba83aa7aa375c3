/*
 * One house's door entry: its did, its house name and its dated key codes.
 */
package com.project.sosee.module.device.model;

import java.util.List;

public class DoorKeysEntity {

    public String did;
    public String house_name;
    public List<KeysEntity> keys;

    public class KeysEntity{
        public String date;
        public String code;
    }
}
