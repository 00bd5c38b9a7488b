/*
 * Sorts a launch into first install, upgrade or normal launch by comparing the version code saved
 * in its own preference file with the constant 14, which it then saves.
 */
package com.telrolix.daka;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

public final class VersionChecker {
   public static final LaunchState checkVersion(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      SharedPreferences preferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
      // -1 stands for a file with no saved version code.
      int savedVersionCode = preferences.getInt("version_code", -1);
      // Always stores the current version code before comparing
      preferences.edit().putInt("version_code", 14).apply();
      // Saved 12 gives NEW_VERSION, while saved 14 or higher gives NORMAL. A second call in the
      // same run sees 14 and returns NORMAL.
      if (savedVersionCode == -1) {
         return LaunchState.NEW_INSTALL;
      } else if (14 > savedVersionCode) {
         return LaunchState.NEW_VERSION;
      } else {
         return LaunchState.NORMAL;
      }
   }
}
