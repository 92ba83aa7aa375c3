/*
 * Holds SOURCE_URL, a fixed base address string shared as a constant.
 */
package com.project.sosee.global;

public class Constant {
    public static final String SOURCE_URL = "https://source.sample-cdn.example/";
}
