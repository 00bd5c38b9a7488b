/*
 * Helpers for turning a view into a saved image. captureView measures a view at a fixed width and
 * its natural height and draws it into a bitmap. addAppHeader appends an icon-and-title strip to a
 * view group. saveBitmap writes a JPEG into a fixed folder under external storage, and scanFile
 * broadcasts its path so the media scanner indexes it. The two permission helpers check for and
 * request the read and write external-storage permissions that writing to that folder depends on.
 */
package com.telrolix.daka;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtils {
   /**
    * An exact width with an unspecified height lets the view report its full content height.
    * Layout must run before drawing, or the view has no size. A measured size of 0 makes
    * createBitmap throw.
    */
   public static final Bitmap captureView(View view, int width) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
      Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(returnedBitmap);
      // Any background is painted onto the canvas first, and the view is drawn over it.
      Drawable background = view.getBackground();
      if (background != null) {
         background.draw(canvas);
      } else {
         // Opaque white fills views without a background so the JPEG, having no alpha, gets a
         // defined colour.
         canvas.drawColor(Color.WHITE);
      }

      // Paints the view and all its children into the bitmap.
      view.draw(canvas);
      Intrinsics.checkExpressionValueIsNotNull(returnedBitmap, "returnedBitmap");
      return returnedBitmap;
   }

   /**
    * Overwrites any file with the same name, stores JPEG at quality 90 and returns the file.
    * Exceptions propagate unchecked.
    */
   public static final File saveBitmap(Bitmap bitmap, String filename) {
      try {
         Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
         Intrinsics.checkParameterIsNotNull(filename, "filename");
         File directory = new File(Environment.getExternalStorageDirectory().toString() + "/萝卜打卡");
         // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
         // throws.
         directory.mkdirs();
         File file = new File(directory, filename + ".jpg");
         // An existing image with this name is deleted before the new one is written.
         if (file.exists()) {
            file.delete();
         }

         // The finally block closes the stream even when compress or flush throws.
         FileOutputStream stream = new FileOutputStream(file);
         try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
         } finally {
            stream.close();
         }
         return file;
      } catch (Throwable thrown) {
         // Rethrows IOException and the like without a throws clause.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Builds a horizontal row holding the launcher icon and a title, and adds it as the last child
    * of view.
    */
   public static final void addAppHeader(ViewGroup view, Context context) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(context, "context");
      ImageView icon = new ImageView(context);
      icon.setImageResource(R.drawable.ic_launcher_round_32);
      icon.setPadding(20, 20, 20, 20);
      TextView title = new TextView(context);
      title.setText("萝卜打卡");
      title.setTextSize(org.jetbrains.anko.DimensionsKt.dimen(context, R.dimen.habit_list_title_text));
      // This later call decides the size that takes effect: 15 dip.
      title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
      title.setTextColor(context.getColor(R.color.grey));
      title.setPadding(0, 20, 20, 20);
      // Centred vertically, aligning the text with the icon.
      title.setGravity(Gravity.CENTER_VERTICAL);
      title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      // Wrap-content header pinned bottom centre. The rules apply only when view is a
      // RelativeLayout.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layout.setLayoutParams(params);
      layout.addView(icon);
      layout.addView(title);
      // As the last child, the header is drawn above earlier children where they overlap.
      view.addView(layout);
   }

   /**
    * Broadcasts the media-scanner action with the file's URI so the new image is indexed.
    */
   public static final void scanFile(File file, Context context) {
      Intrinsics.checkParameterIsNotNull(file, "file");
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intent intent = new Intent();
      intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
      intent.setData(Uri.fromFile(file));
      context.sendBroadcast(intent);
   }

   /**
    * Returns true only when both read and write permissions are granted.
    */
   public static final boolean hasStoragePermission(Activity context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      boolean granted;
      if (android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   public static final void requestStoragePermission(Activity context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      // The request code 1 comes back to the activity's permission-result callback.
      android.support.v4.app.ActivityCompat.requestPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so any exception, checked or not, is thrown unchanged.
      throw (T)thrown;
   }
}
