/*
 * Serves files to other apps by URI. getUri builds a file URI before Android 7 and, from Android 7
 * on, a content URI whose path is the file's own absolute path. openFile then opens that path
 * directly. The authority it builds is the package name plus ".files", so the provider must be
 * declared under that authority for those URIs to reach it. It only supports opening files and
 * reporting their type. Queries and changes do nothing.
 */
package com.ralmelio.android.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends a file of this app to another app (the installer, the camera, the crop screen) as a
 * content:// URI, which Android 7 and later require in place of file://. It is not exported: only
 * a URI that the intent grants can be opened.
 */
public class FileShareProvider extends ContentProvider {

    /** The URI to hand another app for this file: content:// from Android 7 on, file:// before. */
    public static Uri getUri(Context ctx, String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(new File(path));
        }
        return new Uri.Builder().scheme("content").authority(ctx.getPackageName() + ".files").path(path).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string from the caller, such as "r" or "rw", is turned into open flags. A
        // missing file surfaces as FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the file extension only. For example, ….jpg gives image/jpeg, and an
        // unknown or missing extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, so the provider always reports a successful start.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
