/*
 * Holds a file's source, identifier, length and MD5 hash, filled in through setters that
 * FileMetadataBuilder chains. Because it is Serializable, it travels inside payloads such as
 * ImageUpdate and JsonFileUpdate. equals and hashCode use all four fields.
 */
package com.galteria.communication.messages.files;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * Describes a file that one side offers: where it comes from, the identifier to request its chunks
 * by, and, when known, its length and MD5 hash.
 */
public class FileMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String source;
    private String fileIdentifier;
    /**
     * Stays 0 when never set, since an int field cannot be null.
     */
    private int fileLength;
    private String md5Hash;

    /**
     * Leaves every field null or 0 until a setter runs.
     */
    public FileMetadata() {
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFileIdentifier() {
        return fileIdentifier;
    }

    public void setFileIdentifier(String fileIdentifier) {
        this.fileIdentifier = fileIdentifier;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Unlike the payload classes, this uses instanceof, so an instance of a subclass can equal
        // a FileMetadata; a null argument fails the test and returns false.
        if (!(obj instanceof FileMetadata)) {
            return false;
        }
        FileMetadata other = (FileMetadata) obj;
        return new EqualsBuilder()
                .append(source, other.source)
                .append(fileIdentifier, other.fileIdentifier)
                .append(fileLength, other.fileLength)
                .append(md5Hash, other.md5Hash)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        return new HashCodeBuilder()
                .append(source)
                .append(fileIdentifier)
                .append(fileLength)
                .append(md5Hash)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "FileMetadata{source=" + source + ", fileIdentifier=" + fileIdentifier + ", fileLength="
                + fileLength + ", md5Hash=" + md5Hash + "}";
    }
}
