/*
 * Extracts zip archives into a folder, either from an open stream or from a file path, and derives
 * a bare file name from a URL or path. Both extractors walk the entries in order, create folders
 * as needed and copy each file entry through a 1 KB buffer. isInside keeps every written path
 * under the target folder. unzipStream reports its outcome as a boolean, while unzip reports
 * nothing.
 */
package dlz.app.briefschreibenB1.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZippingHelper {
    /**
     * An error in one entry is logged and the loop moves on to the next entry. false comes back
     * only when opening or advancing the stream fails, so true does not mean every entry was
     * written.
     */
    public static boolean unzipStream(InputStream inputStream, String folderPath) {
        File unzipFolder = new File(folderPath);
        if (!unzipFolder.exists())
            unzipFolder.mkdirs();
        int size;
        byte[] buffer = new byte[1024];
        // Closing the zip stream closes the caller's stream too, also when reading fails.
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                try {
                    String fileName = zipEntry.getName();
                    File newFile = new File(folderPath + File.separator + fileName);
                    // Entries that resolve outside the folder are skipped without any log.
                    if (isInside(unzipFolder, newFile)) {
                        // A directory entry becomes a folder; a file entry gets its parent folders.
                        if (zipEntry.isDirectory()) {
                            newFile.mkdirs();
                        } else {
                            new File(newFile.getParent()).mkdirs();

                            try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
                                while ((size = zipInputStream.read(buffer)) > 0)
                                    outputStream.write(buffer, 0, size);
                            }
                        }
                    }
                    zipInputStream.closeEntry();
                } catch (Exception er) {
                    Log.d("mal", er.toString());
                }
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.closeEntry();
            return true;
        } catch (Exception er) {
            Log.d("mal", "Error in unzipping " + er.toString());
            return false;
        }
    }

    public static void unzip(String zipFilePath, String folderPath) {
        // The prefix is cut off and the rest is used as the file path.
        if (zipFilePath.startsWith("/document/raw:"))
            zipFilePath = zipFilePath.substring("/document/raw:".length());

        File unzipFolder = new File(folderPath);
        if (!unzipFolder.exists())
            unzipFolder.mkdirs();

        int size;
        byte[] buffer = new byte[1024];
        // Unlike unzipStream there is no catch per entry, so the first IOException ends extraction
        // and leaves the entries written before it in place.
        try (FileInputStream stream = new FileInputStream(zipFilePath);
             ZipInputStream zipInputStream = new ZipInputStream(stream)) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {

                String fileName = zipEntry.getName();

                File newFile = new File(folderPath + File.separator + fileName);

                if (isInside(unzipFolder, newFile)) {
                    if (zipEntry.isDirectory()) {
                        newFile.mkdirs();
                    } else {
                        new File(newFile.getParent()).mkdirs();

                        try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
                            while ((size = zipInputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, size);
                            }
                        }
                    }
                }
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.closeEntry();
        } catch (IOException ex) {
            Log.d("mal", ex.toString());
        }
    }

    // Rejects entries such as "../x" that would be written outside the target folder
    private static boolean isInside(File folder, File file) throws IOException {
        // The separator appended to the folder path stops a sibling such as /data/out2 from
        // matching the folder /data/out. An entry that resolves to the folder itself also fails
        // the check.
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
    }

    /**
     * Takes the text after the last slash and cuts it at its last dot: "a/b/c.zip" gives "c". A
     * name without a dot makes substring throw, and then the whole input is returned.
     */
    public static String getFileName(String url) {
        try {
            String[] itms = url.split("/");
            String name = itms[itms.length - 1];
            return name.substring(0, name.lastIndexOf('.'));
        } catch (Exception ex) {
            Log.d("mal", ex.toString());
        }
        return url;
    }
}
