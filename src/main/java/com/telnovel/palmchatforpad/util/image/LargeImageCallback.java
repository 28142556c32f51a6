/*
 * Receives the bitmap result for a large image, which may be null.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;

public interface LargeImageCallback {
     void callback(Bitmap bitmap);
}
