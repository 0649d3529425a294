/*
 * Pairs a generated zip with the log files packed into it, so that after a successful upload both
 * can be deleted in one call.
 */
package com.talnodex.logutil.logupload;

import java.io.File;
import java.util.List;

class ZipFile {
    public File zipFile;
    public List<File> originFileList;

    public ZipFile(File zipFile, List<File> originFileList) {
        this.zipFile = zipFile;
        this.originFileList = originFileList;
    }

    public void deleteZipAndOriginFiles() {
        zipFile.delete();
        for (File file : originFileList) {
            file.delete();
        }
    }
}
