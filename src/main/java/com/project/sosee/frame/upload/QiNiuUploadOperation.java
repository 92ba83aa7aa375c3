/*
 * Sends a list of files to Qiniu storage. The constructor fixes the token, the zone and a URL
 * converter, and upload starts one put per file, all sharing one cancel signal. Each completion
 * either stores the storage's name in its UploadBean or marks the batch failed. The last
 * completion posts the combined result once on the main thread. cancelUpload sets the flag that
 * the signal reports.
 */
package com.project.sosee.frame.upload;

import android.os.Handler;
import android.os.Looper;

import com.project.mylibrary.net.BaseApi;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;

/**
 * Uploads to Qiniu with the token and zone name that Upload.GetCosInfo gives. When the system
 * property sosee.server is set, every upload request goes to that scheme, host and port instead.
 */
public class QiNiuUploadOperation implements IUploadStrategy {

    private final String token;
    private final UploadManager uploadManager;
    /**
     * Volatile because cancelUpload writes it while the cancel signal reads it during uploads.
     */
    private volatile boolean cancelled;

    public QiNiuUploadOperation(String token, String zone) {
        this.token = token;
        Configuration config = new Configuration.Builder()
                .zone(getZone(zone))
                .useHttps(true)
                .urlConverter(new UrlConverter() {
                    @Override
                    public String convert(String url) {
                        // Uses the same toServer as BaseApi's client, so API calls and uploads
                        // follow one server setting.
                        return BaseApi.toServer(HttpUrl.get(url)).toString();
                    }
                })
                .build();
        uploadManager = new UploadManager(config);
    }

    private static Zone getZone(String zone) {
        // A null or unrecognised name falls back to zone0; for example "as0" gives zoneAs0, but
        // "x" gives zone0.
        switch (zone == null ? "" : zone) {
            case "z1":
                return FixedZone.zone1;
            case "z2":
                return FixedZone.zone2;
            case "na0":
                return FixedZone.zoneNa0;
            case "as0":
                return FixedZone.zoneAs0;
            default:
                return FixedZone.zone0;
        }
    }

    @Override
    public void upload(final List<UploadBean> list, boolean isMulti, final UploadCallback callback) {
        // Reset on each call, so an earlier cancel does not stop the new batch. Because the flag
        // is shared, cancelUpload affects whichever batch is running.
        cancelled = false;
        // Counts puts still pending. An empty list starts it at 0, so no put runs and the callback
        // is never called.
        final AtomicInteger left = new AtomicInteger(list.size());
        // Starts true and only turns false, so one failed file out of three makes the whole batch
        // report false.
        final AtomicBoolean success = new AtomicBoolean(true);
        UploadOptions options = new UploadOptions(new HashMap<String, String>(), null, false, null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });
        for (final UploadBean bean : list) {
            // No key is given, so the storage names the file and answers the name as "key".
            uploadManager.put(bean.getFile(), null, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK() && response != null) {
                        // optString gives an empty string when the answer has no key field.
                        bean.setRemoteFileName(response.optString("key"));
                    } else {
                        success.set(false);
                    }
                    // Only the completion that brings the count to 0 posts. With two files, the
                    // first leaves 1 and the second posts onFinish.
                    if (left.decrementAndGet() == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFinish(list, success.get());
                            }
                        });
                    }
                }
            }, options);
        }
    }

    @Override
    public void cancelUpload() {
        cancelled = true;
    }
}
