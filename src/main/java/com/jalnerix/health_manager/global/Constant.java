/*
 * Holds three shared string keys: "tags", "des" and "telephones".
 */
package com.jalnerix.health_manager.global;

public class Constant{

    public static final String FRIEND_EXT_TAGS = "tags";
    public static final String FRIEND_EXT_DES = "des";
    public static final String FRIEND_EXT_TELEPHONES = "telephones";
}
