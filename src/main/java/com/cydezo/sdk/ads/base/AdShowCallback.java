/*
 * Receives whether a requested ad show ended with a positive result.
 */
package com.cydezo.sdk.ads.base;

public interface AdShowCallback {

  public void OnAdShowResult(boolean showed);
  
}
