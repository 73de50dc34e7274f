/*
 * Stand-in for the support library's FileProvider, which no registry serves: only
 * getUriForFile, giving a content Uri of the authority with the file's path.
 */
package android.support.v4.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    /**
     * Unlike the support class, this ignores configured paths: it uses the absolute path and never
     * throws.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
