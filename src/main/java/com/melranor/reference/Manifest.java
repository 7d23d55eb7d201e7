/*
 * Exposes one permission name as a string constant that other code can reference without retyping
 * it.
 */
package com.melranor.reference;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.melranor7589.app.permission.C2D_MESSAGE";
  }
}
