package com.welnerio.Short.Haircuts;

import android.support.v4.content.FileProvider;

/**
 * A subclass of the support library's FileProvider.
 */
public class FileProviderWrapper extends FileProvider {
}
