/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.telroria.ttmy;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.telroria.ttmy.permission.JPUSH_MESSAGE";
  }
}
