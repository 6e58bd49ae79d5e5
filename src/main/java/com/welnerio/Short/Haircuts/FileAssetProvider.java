/*
 * Serves files bundled in the app's assets through content URIs. The URI path, minus its leading
 * slash, names the asset. openAssetFile and openTypedAssetFile return an AssetManager descriptor
 * for it, and query reports its name, size and type in a one-row cursor. Every asset is typed
 * image/jpeg, and insert, update and delete change nothing. onCreate must run first, because it
 * sets assetManager, which the other methods use.
 */
package com.welnerio.Short.Haircuts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * ContentProvider used for returning a pointer to an asset file.
 */
public class FileAssetProvider extends ContentProvider {

  // Manages access to the assets in this application.
  private AssetManager assetManager;

  /**
   * Fills the unable_to_open_file string resource with the URI, taking the Context from
   * AndromoApplication's instance.
   */
  private static String fileNotFoundMessage(Uri uri) {
    return AndromoApplication.getInstance().getString(
        R.string.unable_to_open_file, uri);
  }

  @Override
  public boolean onCreate() {
    assetManager = getContext().getAssets();
    return true;
  }

  @Override
  public String getType(Uri uri) {
    return "image/jpeg";
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    // This implementation does not use standard provider files
    return null;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode)
      throws FileNotFoundException {
    // Drops the leading slash, so a URI path of "/img/a.jpg" opens the asset "img/a.jpg".
    String assetFilePath = uri.getPath().substring(1);
    if (assetFilePath != null) {
      try {
        // Any IOException from openFd becomes a FileNotFoundException that carries the localized
        // message.
        return assetManager.openFd(assetFilePath);
      } catch (IOException e) {
        throw new FileNotFoundException(fileNotFoundMessage(uri));
      }
    } else {
      throw new FileNotFoundException(fileNotFoundMessage(uri));
    }
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
      throws FileNotFoundException {
    // Uses the same path rule as openAssetFile and ignores mimeTypeFilter and opts.
    String assetFilePath = uri.getPath().substring(1);
    if (assetFilePath != null) {
      try {
        return assetManager.openFd(assetFilePath);
      } catch (IOException e) {
        throw new FileNotFoundException(fileNotFoundMessage(uri));
      }
    } else {
      throw new FileNotFoundException(fileNotFoundMessage(uri));
    }
  }


  // Reports the asset's name, size (when known) and type
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
    String assetFilePath = uri.getPath().substring(1);
    long length;
    if (assetFilePath != null) {
      try {
        // The descriptor is opened only to read the asset's length and is closed right after.
        AssetFileDescriptor afd = assetManager.openFd(assetFilePath);
        if (afd != null) {
          length = afd.getLength();
          try {
            afd.close();
          } catch (IOException e) {
            // The length is still valid even if closing fails
          }
        } else {
          length = 0;
        }
      } catch (IOException e) {
        // A missing or unreadable asset still yields a row, with length 0 instead of an error.
        length = 0;
      }
    } else {
      length = 0;
    }
    // Deliver the asset metadata as a minimal cursor
    String[] columns;
    // A length of 0 leaves out the _size column. For example, a 2048-byte asset gives four columns
    // with _size 2048, while a failed open gives only three.
    if (length == 0) {
      columns = new String[] { "_display_name", "mime_type", "_data" };
    } else {
      columns = new String[] { "_display_name", "_size", "mime_type", "_data" };
    }
    MatrixCursor cursor = new MatrixCursor(columns);
    Object[] values;
    if (length == 0) {
      // _data holds the last path segment, the same value as _display_name.
      values = new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() };
    } else {
      values = new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() };
    }
    cursor.addRow(values);
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Updates are not supported: this returns 0 rows and changes nothing.
    return 0;
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentvalues) {
    // Inserts are not supported: this returns null and stores nothing.
    return null;
  }

  @Override
  public int delete(Uri uri, String s, String[] as) {
    // Deletes are not supported: this returns 0 and removes nothing.
    return 0;
  }
}
