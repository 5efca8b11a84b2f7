// Stand-in for afinal's FinalHttp: download(url, target, callback) fetches the URL on a background thread into the target file.
// Callbacks are posted on the main thread: onStart, onLoading as bytes arrive, then onSuccess(file) or onFailure.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, while afinal's download returns an HttpHandler the caller can use to stop
     * the transfer.
     */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                HttpURLConnection connection = null;
                int code = 0;
                boolean writing = false;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    final long count = connection.getContentLengthLong();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    writing = true;
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long done = current;
                            // onLoading is posted for every buffer read here; afinal throttles it
                            // to the callback's rate and skips it when progress reporting is off.
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(count, done);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    if (writing) {
                        file.delete();
                    }
                    final int errorNo = code;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, errorNo, e.toString());
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
