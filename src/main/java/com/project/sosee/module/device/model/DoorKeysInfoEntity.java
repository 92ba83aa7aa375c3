/*
 * Offline code list payload: a timestamp plus one DoorKeysEntity per house.
 */
package com.project.sosee.module.device.model;

import java.util.List;

public class DoorKeysInfoEntity {

    public Integer timestamp;

    public List<DoorKeysEntity> list;

}
