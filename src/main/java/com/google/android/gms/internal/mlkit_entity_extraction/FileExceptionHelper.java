/*
 * Turns a failed file operation on a Uri into an IOException that says more about the file. The
 * Uri is first resolved to a File through the given resolver. If that resolution fails, the
 * caller's exception is returned unchanged. For reads, a missing file, a non-file or an unreadable
 * file each get a plain wrapper. For writes, only an existing file that is not a regular file or
 * not writable does. Otherwise describeFile adds the canonical path, free space, flags and, where
 * available, the mode bits.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import android.net.Uri;
import android.os.Build;
import android.system.Os;
import android.system.StructStat;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class FileExceptionHelper {

    public static IOException checkReadable(FileResolver resolver, Uri uri, IOException ex) {
        File foundFile;
        try {
            FileOptions options = FileOptions.create();
            options.configure();
            foundFile = resolver.openFile(uri, options);
        } catch (IOException e) {
            // The resolver's own exception is dropped; the caller's original exception is
            // returned.
            return ex;
        }
        // Each failed check wraps ex in a new IOException that has no message of its own.
        if (!foundFile.exists()) {
            return new IOException(ex);
        }
        if (!foundFile.isFile()) {
            return new IOException(ex);
        }
        if (!foundFile.canRead()) {
            return new IOException(ex);
        }
        return describeFile(foundFile, ex);
    }

    public static IOException checkWritable(FileResolver resolver, Uri uri, IOException ex) {
        File foundFile;
        try {
            FileOptions options = FileOptions.create();
            options.configure();
            foundFile = resolver.openFile(uri, options);
        } catch (IOException e) {
            return ex;
        }
        // A file that does not exist passes both checks and goes on to describeFile.
        if (foundFile.exists() && !foundFile.isFile()) {
            return new IOException(ex);
        }
        if (foundFile.exists() && !foundFile.canWrite()) {
            return new IOException(ex);
        }
        return describeFile(foundFile, ex);
    }

    private static IOException describeFile(File file, IOException ex) {
        String errorMsg;
        String compatibility;
        try {
            compatibility = String.format(Locale.US,
                    " canonical[%s] freeSpace[%d] exists[%b] isFile[%b] canRead[%b] canWrite[%b]",
                    file.getCanonicalPath(),
                    file.getFreeSpace(),
                    file.exists(),
                    file.isFile(),
                    file.canRead(),
                    file.canWrite());
        } catch (IOException e) {
            // If the canonical path or any other detail cannot be read, no details are added and
            // ex is returned as is.
            return ex;
        }

        if (compatibility.length() != 0) {
            errorMsg = "Inoperable file:".concat(compatibility);
        } else {
            errorMsg = new String("Inoperable file:");
        }

        // Os.stat is available from API 21; on older versions, or if stat throws, the message ends
        // after the canWrite field.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                final StructStat st = Os.stat(file.getCanonicalPath());
                compatibility = String.format(Locale.US, " mode[%d]", st.st_mode);

                if (compatibility.length() != 0) {
                    errorMsg = errorMsg.concat(compatibility);
                } else {
                    errorMsg = new String(errorMsg);
                }

            } catch (Exception statError) {
                // The file mode is optional detail; the message is still usable without it.
            }
        }
        // The detailed message is kept, with ex as its cause.
        return new IOException(errorMsg, ex);
    }
}
