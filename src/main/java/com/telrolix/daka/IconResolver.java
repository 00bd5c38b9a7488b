/*
 * Turns drawable names into resource ids through the held context's resources and package name.
 * One variant switches to the name with "_grey" appended. getIdentifier returns 0 when no drawable
 * has the name, so a missing icon or missing grey variant comes back as 0. One instance is cached
 * in a volatile static field, built by Companion.getInstance from the first context passed.
 */
package com.telrolix.daka;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.res.Resources;

public final class IconResolver {
   public static final Companion companion = new Companion(null);
   private static volatile IconResolver instance;
   private final Context appContext;

   /**
    * Only the companion and the marker constructor create instances.
    */
   private IconResolver(Context context) {
      this.appContext = context;
   }

   /**
    * Ignores the marker argument and delegates to the private constructor.
    */
   public IconResolver(Context context, DefaultConstructorMarker marker) {
      this(context);
   }

   public static final IconResolver getInstance() {
      return instance;
   }

   public static final void setInstance(IconResolver resolver) {
      instance = resolver;
   }

   /**
    * Returns 0 when no drawable has that name.
    */
   public final int getIconId(String iconName) {
      Intrinsics.checkParameterIsNotNull(iconName, "iconName");
      return this.appContext.getResources().getIdentifier(iconName, "drawable", this.appContext.getPackageName());
   }

   /**
    * An inactive state looks up the grey variant, so "run" becomes "run_grey".
    */
   public final int getIconIdByState(String iconName, boolean active) {
      Intrinsics.checkParameterIsNotNull(iconName, "iconName");
      String resourceName = iconName;
      if (!active) {
         resourceName = iconName + "_grey";
      }

      return this.appContext.getResources().getIdentifier(resourceName, "drawable", this.appContext.getPackageName());
   }

   /**
    * Looks up the plain name first; if that id equals matchId, returns the id of the grey variant,
    * otherwise the plain id. A missing name combined with a matchId of 0 also takes the grey
    * branch, because both ids are 0.
    */
   public final int getIconIdOrGrey(String iconName, int matchId) {
      Intrinsics.checkParameterIsNotNull(iconName, "iconName");
      int identifier = this.appContext.getResources().getIdentifier(iconName, "drawable", this.appContext.getPackageName());
      Resources resources = this.appContext.getResources();
      StringBuilder greyName = new StringBuilder();
      greyName.append(iconName);
      greyName.append("_grey");
      return identifier == matchId ? resources.getIdentifier(greyName.toString(), "drawable", this.appContext.getPackageName()) : identifier;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Returns the cached resolver, or builds and caches one; the context passed by later calls
       * is ignored.
       */
      public final IconResolver getInstance(Context context) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         IconResolver existing = IconResolver.getInstance();
         IconResolver result = existing;
         if (existing == null) {
            IconResolver created = new IconResolver(context, null);
            IconResolver.setInstance(created);
            result = created;
         }

         return result;
      }
   }
}
