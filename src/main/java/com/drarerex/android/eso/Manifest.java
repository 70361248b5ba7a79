/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.drarerex.android.eso;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String ACCESS_SERVICE="com.drarerex.android.eso.permission.ACCESS_SERVICE";
  }
}
