/*
 * Copies each file, in list order, through one 8 KB buffer into a new archive, and closes each
 * entry after its bytes are written.
 */
package com.pelvorix.vbox.main.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Writes the files, each under its own name, into one zip archive. */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Entries use only the file name, so two files with the same name in different
                // folders make ZipOutputStream throw for a duplicate entry.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
