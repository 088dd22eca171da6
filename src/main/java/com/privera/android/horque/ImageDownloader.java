package com.privera.android.horque;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures into files off the main thread and tells native code when each is done.
 */
public class ImageDownloader {

    /**
     * Fetches url into file on a thread of its own, then sends DOWNLOAD_IMAGE_FINISHED with the
     * success, the file's path and calName; a failed download leaves no file.
     */
    public void download(final String url, final File file, final String calName) {
        // Each call starts its own thread, and the finished message is sent from that thread, not
        // the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Limits of 15 seconds for connecting and for each read; a timeout throws an
                    // IOException and counts as a failure.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try {
                        // Any status other than 200 counts as a failure.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            try (InputStream in = connection.getInputStream();
                                 OutputStream out = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) != -1; ) {
                                    out.write(buffer, 0, n);
                                }
                            }
                            // Set only after both streams have closed, so an error while closing
                            // also counts as a failure.
                            success = true;
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // Covers bad URLs and timeouts, since both are IOExceptions.
                    Log.w("Horque", "Image download failed: " + url, e);
                }
                if (!success) {
                    // Removes any partial file; this is harmless when no file was created.
                    file.delete();
                }
                // Sent on success and on IOException alike, each time with the same path.
                NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", success, file.getPath(), calName);
            }
        }, "ImageDownloader").start();
    }
}
