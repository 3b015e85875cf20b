/*
 * Subclasses the support-library FileProvider without adding anything.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
