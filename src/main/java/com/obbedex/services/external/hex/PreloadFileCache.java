/*
 * Stores downloaded bytes as files in one directory: one file per URL, plus a companion file with
 * the suffix _size.txt that records the content length. save writes both files, and load returns
 * the bytes only when the recorded length equals the file length. evictExpired deletes files by
 * age. save and load log failures instead of throwing, and load returns null in those cases.
 */
package com.obbedex.services.external.hex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PreloadFileCache {

    private final File cacheDir;

    PreloadFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The size file holds one int written by DataOutputStream. A missing size file, or one shorter
     * than four bytes, gives an IOException and therefore false. Only lengths are compared: a
     * 1024-byte content file with 1024 recorded passes whatever its bytes are.
     */
    private boolean isCacheValid(File contentFile, File checkFile) {
        if (!contentFile.exists() || !checkFile.exists()) {
            return false;
        }
        DataInputStream checkIs = null;
        FileInputStream checkFileIs = null;
        try {
            checkFileIs = new FileInputStream(checkFile);
            checkIs = new DataInputStream(checkFileIs);
            int size = checkIs.readInt();
            long contentFileLength = contentFile.length();
            boolean validJar = contentFileLength == size;
            Logger2.debug("preload", "checkFileValid:" + validJar
                    + ",size:" + size + ",contentFileLength:" + contentFileLength
                    + ",contentFile:" + contentFile.getAbsolutePath());
            return validJar;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(checkFileIs);
            IoUtils.closeQuietly(checkIs);
        }
    }

    private String sizeFileName(String cachePath) {
        String checkFileName = cachePath + "_size.txt";
        return checkFileName;
    }

    private String cacheFilePath(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(cacheDir.getAbsolutePath());
        sb.append(File.separator);
        sb.append(HttpUtils.toFileName(url));
        return sb.toString();
    }

    /**
     * expire is an age in milliseconds compared with each file's lastModified. For example, with
     * expire 3600000 every regular file last changed more than an hour ago is deleted. Content and
     * size files age separately, and a pair with one side deleted then fails the check in load.
     */
    public void evictExpired(long expire) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            Logger2.debug("preload", "empty dir,skipping" + cacheDir);
            return;
        }
        long now = System.currentTimeMillis();
        long expireTime = now - expire;
        for (File file : files) {
            if (file.isFile()) {
                long lastModified = file.lastModified();
                if (lastModified < expireTime) {
                    HttpUtils.deleteFile(file);
                    Logger2.debug("preload", "expire file:" + file.getAbsolutePath()
                            + ",lastModified:" + lastModified + ",expireTime:" + expireTime + ",expire:" + expire);
                }
            }
        }
    }

    /**
     * Old files are deleted first, and the content is written before its size file, so a size file
     * appears only once the content write has finished. On any failure both files are deleted, so
     * load does not pick up a partial pair.
     */
    public void save(String url, byte[] contents) {
        String cachePath = cacheFilePath(url);
        String checkFileName = sizeFileName(cachePath);
        File cacheFile = new File(cachePath);
        File sizeFile = new File(checkFileName);
        HttpUtils.deleteFile(cacheFile);
        HttpUtils.deleteFile(sizeFile);
        OutputStream cacheStream = null;
        OutputStream sizeStream = null;
        DataOutputStream sizeDataStream = null;
        try {
            cacheStream = new FileOutputStream(cacheFile);
            cacheStream.write(contents);
            cacheStream.flush();
            sizeStream = new FileOutputStream(sizeFile);
            sizeDataStream = new DataOutputStream(sizeStream);
            sizeDataStream.writeInt(contents.length);
            sizeDataStream.flush();
            Logger2.debug("preload", "save into", cachePath, "check file", checkFileName,
                    "size:" + cacheFile.length(), "content_size:" + contents.length);
        } catch (Throwable e) {
            Logger2.error("preload", e);
            HttpUtils.deleteFile(cacheFile);
            HttpUtils.deleteFile(sizeFile);
        } finally {
            IoUtils.closeQuietly(cacheStream);
            IoUtils.closeQuietly(sizeDataStream);
            IoUtils.closeQuietly(sizeStream);
        }
    }

    /**
     * Returns null when either file is missing, when the lengths differ, or when reading fails.
     */
    public byte[] load(String url) {
        String cachePath = cacheFilePath(url);
        String checkFileName = sizeFileName(cachePath);
        File cacheFile = new File(cachePath);
        File checkSizeFile = new File(checkFileName);
        boolean fileValid = isCacheValid(cacheFile, checkSizeFile);
        if (!fileValid) {
            return null;
        }
        InputStream cacheStream = null;
        try {
            cacheStream = new FileInputStream(cacheFile);
            byte[] contents = HttpUtils.readAll(cacheStream);
            return contents;
        } catch (Throwable e) {
            Logger2.error("preload", e);
            return null;
        } finally {
            IoUtils.closeQuietly(cacheStream);
        }
    }
}
