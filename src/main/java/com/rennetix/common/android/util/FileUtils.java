/*
 * Finds a folder for the app's files, copies streams and shares a file with other apps.
 * registerContext must run before getPreferredProxy, which reads the stored context to pick the
 * external files folder, or the internal one when that is null. The FileSystemProxy it returns
 * resolves plain names inside that folder. makeShareableAndShare turns such a file into a
 * FileProvider content URI and starts a chooser.
 */
package com.rennetix.common.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Some basic utility methods for files: where the app keeps them, copying and sharing them.
 */
public class FileUtils {

   /**
    * Files by name in one folder of the app.
    */
   public static class FileSystemProxy {
      private final File dir;

      public FileSystemProxy(File dir) {
         this.dir = dir;
      }

      public File getFile(String name) {
         return new File(dir, name);
      }

      /**
       * The named file, emptied if it already exists.
       */
      public File createNewFile(String name) throws IOException {
         File file = getFile(name);
         // mkdirs comes first because the folder may not exist yet, and creating a file in a
         // missing folder throws IOException.
         dir.mkdirs();
         // An existing file is deleted and then created again, so the caller gets an empty file
         // rather than old content.
         if (file.exists()) {
            file.delete();
         }
         file.createNewFile();
         return file;
      }

      public InputStream openFileInputStream(String name) throws IOException {
         return new FileInputStream(getFile(name));
      }
   }

   private static Context context;

   public static void registerContext(Context ctx) {
      // The application context is kept rather than an Activity, since it lives in a static field
      // for the whole process. A context with no application context is kept as given.
      context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
   }

   /**
    * The external files folder, which other apps can read when a file is shared, or the internal
    * one where there is no external storage.
    */
   public static FileSystemProxy getPreferredProxy() {
      File dir = context.getExternalFilesDir(null);
      return new FileSystemProxy(dir != null ? dir : context.getFilesDir());
   }

   /**
    * Copies in 4096-byte chunks until read returns -1. Both streams are left open, so the caller
    * owns them and closes them.
    */
   public static void copy(InputStream in, OutputStream out) throws IOException {
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1) {
         out.write(buffer, 0, n);
      }
      out.flush();
   }

   /**
    * Lets the user send the file with the given text, through the app of their choice. The file
    * goes as a content URI of the app's FileProvider ("<package>.files"), which the receiving app
    * is allowed to read.
    */
   public static void makeShareableAndShare(Activity activity, String mimeType, File file, String subject, String body) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType(mimeType);
      // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the paths
      // set up for that authority.
      intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file));
      // Without this flag the receiving app could not read the content URI.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_TEXT, body);
      activity.startActivity(Intent.createChooser(intent, subject));
   }
}
