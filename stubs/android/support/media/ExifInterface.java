/*
 * Stand-in for com.android.support:exifinterface's android.support.media.ExifInterface (copied from
 * the build recipe); Picasso needs it.
 */
package android.support.media;

import java.io.IOException;

/**
 * Stand-in for com.android.support:exifinterface (not in the Maven registry), used by
 * Picasso 2.71828's FileRequestHandler. Delegates to the framework class.
 */
public class ExifInterface {
    private final android.media.ExifInterface delegate;

    public ExifInterface(String filename) throws IOException {
        delegate = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return delegate.getAttributeInt(tag, defaultValue);
    }
}
