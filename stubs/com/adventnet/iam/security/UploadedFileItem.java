// Stand-in for the host server: a file uploaded in a multipart request, saved to a temporary file.
package com.adventnet.iam.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.Part;

public class UploadedFileItem {

    private final String fieldName;
    private final String fileName;
    private final String contentType;
    private final long fileSize;
    private final File uploadedFile;

    public UploadedFileItem(String fieldName, String fileName, String contentType, long fileSize, File uploadedFile) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        this.fileSize = fileSize;
        this.uploadedFile = uploadedFile;
    }

    /** Saves the part's content to a temporary file; null for a part that is not a file. */
    public static UploadedFileItem fromPart(Part part) throws IOException {
        if (part == null || part.getSubmittedFileName() == null) {
            return null;
        }
        File file = File.createTempFile("upload-", ".tmp");
        file.deleteOnExit();
        try (InputStream in = part.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new UploadedFileItem(part.getName(), new File(part.getSubmittedFileName()).getName(), part.getContentType(), file.length(), file);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRequestContentType() {
        return contentType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }
}
