/*
 * Launch kinds that VersionChecker.checkVersion returns after comparing version codes.
 */
package com.telrolix.daka;

public enum LaunchState {
   NEW_INSTALL,
   NEW_VERSION,
   NORMAL;
}
