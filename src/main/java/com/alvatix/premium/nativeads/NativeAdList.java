/*
 * Defines an enum with four states for a native ad entry.
 */
package com.alvatix.premium.nativeads;

public class NativeAdList {

  public enum NativeAdStatus {
    REQUESTING,
    LOADED,
    ERROR,
    USED
  }


}
