package com.project.sosee.module.device.model;

/**
 * A door the user may open. select is the screen's own mark of the chosen door, not sent by the
 * server.
 */
public class DoorVOEntity {

    private String house_name;
    private String device_no;
    private boolean select;

    public String getHouse_name() {
        return house_name;
    }

    public String getDevice_no() {
        return device_no;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
