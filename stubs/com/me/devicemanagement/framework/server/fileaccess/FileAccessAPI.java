// Stand-in for the host server: file access on real files; a relative path is taken under the
// server home.
package com.me.devicemanagement.framework.server.fileaccess;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileAccessAPI {

    public static File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(HostSettings.serverHome(), path);
    }

    public boolean isFileExists(String path) {
        return resolve(path).exists();
    }

    public boolean isDirectory(String path) {
        return resolve(path).isDirectory();
    }

    public boolean createDirectory(String path) throws IOException {
        Files.createDirectories(resolve(path).toPath());
        return true;
    }

    public void writeFile(String path, byte[] data) throws IOException {
        File file = resolve(path);
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.write(file.toPath(), data);
    }

    public InputStream readFile(String path) throws IOException {
        return new FileInputStream(resolve(path));
    }

    /** Deletes the file, or the folder with everything in it. */
    public boolean deleteFile(String path) throws IOException {
        File file = resolve(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return Files.deleteIfExists(file.toPath()); // false when another task deleted it first
        }
        try (Stream<java.nio.file.Path> paths = Files.walk(file.toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
        return true;
    }

    public String getCanonicalPath(String path) throws IOException {
        return resolve(path).getCanonicalPath();
    }

    /** Full paths of the folder's files with the extension whose names contain nameFilter (null: any). */
    public ArrayList<String> getAllFilesList(String folder, String nameFilter, String extension) {
        return list(folder, nameFilter, -1, -1, extension);
    }

    /** As getAllFilesList, limited to files modified from start to end (ms; -1: open). */
    public ArrayList<String> getAllFilesList(String folder, String nameFilter, long start, long end, String extension) {
        return list(folder, nameFilter, start, end, extension);
    }

    /** Full paths of the folder's files with the extension modified before the time (ms). */
    public ArrayList<String> getAllOldFilesList(String folder, String nameFilter, long before, String extension) {
        return list(folder, nameFilter, -1, before - 1, extension);
    }

    private static ArrayList<String> list(String folder, String nameFilter, long start, long end, String extension) {
        ArrayList<String> result = new ArrayList<>();
        File[] files = resolve(folder).listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            String name = file.getName();
            long modified = file.lastModified();
            if (file.isFile() && (extension == null || name.toLowerCase().endsWith("." + extension.toLowerCase()))
                    && (nameFilter == null || name.contains(nameFilter))
                    && (start < 0 || modified >= start) && (end < 0 || modified <= end)) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }
}
