// Part of the Firebase Storage replacement: a path in the local bucket folder; listAll lists it, getFile copies a file
// out of it, getDownloadUrl gives its file: URI.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Only leading and trailing slashes are trimmed; Firebase Storage also collapses
        // consecutive slashes inside the path, which stay here.
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    public StorageReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return new StorageReference(bucket, slash < 0 ? "" : path.substring(0, slash));
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private String getPath() {
        return "/" + path;
    }

    public Task<ListResult> listAll() {
        File dir = file();
        File[] entries = dir.listFiles();
        if (entries == null) {
            return Tasks.forResult(new ListResult(new ArrayList<>(), new ArrayList<>()));
        }
        Arrays.sort(entries);
        List<StorageReference> prefixes = new ArrayList<>();
        List<StorageReference> items = new ArrayList<>();
        for (File entry : entries) {
            (entry.isDirectory() ? prefixes : items).add(child(entry.getName()));
        }
        return Tasks.forResult(new ListResult(prefixes, items));
    }

    /**
     * Returns the destination file itself, where Firebase Storage returns a FileDownloadTask whose
     * result is a download snapshot.
     */
    public Task<File> getFile(File destinationFile) {
        File source = file();
        if (!source.isFile()) {
            return Tasks.forException(new StorageException("Object does not exist at location: " + getPath(), new FileNotFoundException(source.getPath())));
        }
        try {
            File parent = destinationFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.copy(source.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(destinationFile);
        } catch (IOException e) {
            return Tasks.forException(new StorageException("Download failed: " + getPath(), e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File source = file();
        if (!source.isFile()) {
            return Tasks.forException(new StorageException("Object does not exist at location: " + getPath(), new FileNotFoundException(source.getPath())));
        }
        return Tasks.forResult(Uri.fromFile(source));
    }

    private File file() {
        return path.isEmpty() ? bucket : new File(bucket, path);
    }

    @Override
    public String toString() {
        return "gs://" + bucket.getName() + getPath();
    }
}
