package com.fentazo.auctions;

public final class Manifest {

  /**
   * Class and field names follow the shape of Android's generated Manifest.permission.
   */
  public static final class permission {

    /**
     * Permission Used for GCM Notification
     */
    public static final String C2D_MESSAGE = "com.fentazo.auctions.sampletenant.permission.C2D_MESSAGE";
  }
}
