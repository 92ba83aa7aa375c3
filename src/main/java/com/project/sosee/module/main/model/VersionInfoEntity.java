/*
 * Payload of the version check, filled by Gson through fields named after the answer's keys.
 */
package com.project.sosee.module.main.model;

/**
 * Payload of App.Site.Version.
 */
public class VersionInfoEntity {

    public String version_name;
    public int version_code;
    public String download_url;
    public String description;
}
