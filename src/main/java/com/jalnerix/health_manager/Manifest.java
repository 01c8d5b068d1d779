/*
 * Holds the app's custom permission name as a string constant.
 */
package com.jalnerix.health_manager;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="com.jalnerix.health_manager.permission.RECEIVE_MSG";

  }
}
