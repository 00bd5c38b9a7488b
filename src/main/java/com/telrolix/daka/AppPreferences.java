/*
 * Keeps app settings in one private SharedPreferences file, with getters that return a fallback
 * when a key is unset and writers that read a counter, change it and store it back. Keys are
 * string resources, looked up through the held context on each call. One instance is cached in a
 * static field: Companion.getInstance builds it from the first context it receives, and later
 * calls return that instance whatever context they pass. Every writer uses commit, so the change
 * is on disk before the method returns.
 */
package com.telrolix.daka;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
   /**
    * Callers reach getInstance(Context) through this holder.
    */
   public static final Companion companion = new Companion(null);
   /**
    * Null until the first Companion.getInstance call; volatile, so a write on one thread is
    * visible to reads on other threads.
    */
   private static volatile AppPreferences instance;
   /**
    * Used to resolve key strings and to reopen the same file for editing.
    */
   private final Context appContext;
   /**
    * Opened once in the constructor; every getter reads through it.
    */
   private final SharedPreferences preferences;

   private AppPreferences(Context context) {
      this.appContext = context;
      // Only this app can read the file.
      this.preferences = context.getSharedPreferences("com.telrolix.daka.shared_pref", Context.MODE_PRIVATE);
   }

   /**
    * Takes a marker argument, ignores it and delegates to the private constructor; the companion
    * builds instances this way.
    */
   public AppPreferences(Context context, DefaultConstructorMarker marker) {
      this(context);
   }

   /**
    * Replaces the cached instance with no checks; passing null makes the next
    * Companion.getInstance build a new one.
    */
   public static final void setInstance(AppPreferences preferences) {
      instance = preferences;
   }

   public static final AppPreferences getInstance() {
      return instance;
   }

   /**
    * Adds count to the stored value, which is read as 0 when absent: stored 2 plus count 3 gives
    * 5. A negative count lowers it, and the sum follows Java int wrap-around.
    */
   public final void addDelayedRecords(int count) {
      // Uses the same file name and mode as the field, so the write goes to the file the getters
      // read.
      SharedPreferences.Editor editor = this.appContext.getSharedPreferences("com.telrolix.daka.shared_pref", Context.MODE_PRIVATE).edit();
      editor.putInt(this.appContext.getString(R.string.pref_delayed_record_number), this.preferences.getInt(this.appContext.getResources().getString(R.string.pref_delayed_record_number), 0) + count);
      editor.commit();
   }

   /**
    * Lowers the stored value by one with no lower bound, so an absent key becomes -1.
    */
   public final void decrementDelayedRecordNumber() {
      SharedPreferences.Editor editor = this.appContext.getSharedPreferences("com.telrolix.daka.shared_pref", Context.MODE_PRIVATE).edit();
      editor.putInt(this.appContext.getString(R.string.pref_delayed_record_number), this.preferences.getInt(this.appContext.getResources().getString(R.string.pref_delayed_record_number), 0) - 1);
      editor.commit();
   }

   /**
    * Falls back to 3 when the key has never been written.
    */
   public final int getAllowedProjectNumber() {
      return this.preferences.getInt(this.appContext.getResources().getString(R.string.pref_allowed_project_number), 3);
   }

   public final int getDelayedRecordNumber() {
      return this.preferences.getInt(this.appContext.getResources().getString(R.string.pref_delayed_record_number), 0);
   }

   /**
    * Returns "07:00" when the key is unset; the Intrinsics check throws if the lookup yields null.
    */
   public final String getNotificationTime() {
      String time = this.preferences.getString(this.appContext.getResources().getString(R.string.pref_notification_time), "07:00");
      Intrinsics.checkExpressionValueIsNotNull(time, "preferences.getString(co\u2026ification_time), \"07:00\")");
      return time;
   }

   public final String getReminderTime() {
      String time = this.preferences.getString(this.appContext.getResources().getString(R.string.pref_reminder_time), "22:00");
      Intrinsics.checkExpressionValueIsNotNull(time, "preferences.getString(co\u2026_reminder_time), \"22:00\")");
      return time;
   }

   /**
    * Starts from the same fallback of 3 as the getter, so the first call on an empty file stores
    * 4.
    */
   public final void incrementAllowedProjectNumber() {
      SharedPreferences.Editor editor = this.appContext.getSharedPreferences("com.telrolix.daka.shared_pref", Context.MODE_PRIVATE).edit();
      editor.putInt(this.appContext.getString(R.string.pref_allowed_project_number), this.preferences.getInt(this.appContext.getResources().getString(R.string.pref_allowed_project_number), 3) + 1);
      editor.commit();
   }

   /**
    * Writes both enable flags, both times and the project limit in one commit, leaving the
    * delayed-record count untouched. Calling it again overwrites any values the user has changed
    * for these five keys.
    */
   public final void initDefaults() {
      SharedPreferences.Editor editor = this.appContext.getSharedPreferences("com.telrolix.daka.shared_pref", Context.MODE_PRIVATE).edit();
      editor.putBoolean(this.appContext.getString(R.string.pref_notification_endabled), true);
      editor.putBoolean(this.appContext.getString(R.string.pref_reminder_enabled), true);
      editor.putString(this.appContext.getString(R.string.pref_notification_time), "07:00");
      editor.putString(this.appContext.getString(R.string.pref_reminder_time), "21:00");
      editor.putInt(this.appContext.getString(R.string.pref_allowed_project_number), 3);
      editor.commit();
   }

   /**
    * Treated as enabled when the key is unset.
    */
   public final boolean isNotificationEnabled() {
      return this.preferences.getBoolean(this.appContext.getResources().getString(R.string.pref_notification_endabled), true);
   }

   public final boolean isReminderEnabled() {
      return this.preferences.getBoolean(this.appContext.getResources().getString(R.string.pref_reminder_enabled), true);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Returns the cached instance, or builds one from this context and caches it. Only the
       * context passed on the first call is kept.
       */
      public final AppPreferences getInstance(Context context) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         AppPreferences existing = AppPreferences.getInstance();
         AppPreferences result = existing;
         if (existing == null) {
            AppPreferences created = new AppPreferences(context, null);
            AppPreferences.setInstance(created);
            result = created;
         }

         return result;
      }
   }
}
