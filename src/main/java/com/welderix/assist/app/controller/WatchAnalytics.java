/*
 * Caches analytics lines from the watch as CSV files in the app's cache directory, one file per
 * event id, and uploads them in batches. `initialize` must run first, because it supplies the
 * context and the background handler thread. `handleAnalytics` appends phone details to each line
 * and writes them to the event's cache file. It records the event id in a SharedPreferences string
 * set and then schedules an upload on a 60-second timer. The upload reads at most 100 lines across
 * the cached files and spills any overflow into a temporary file before posting. After a success
 * it deletes the sent files, restores the overflow and starts another round; after a failure it
 * retries up to three times. `tempFileName` and `retryCount` are shared by the upload and its
 * callbacks.
 */
package com.welderix.assist.app.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galteria.data.object.analytics.AnalyticsPayload;
import com.galteria.util.ALog;
import com.galteria.util.RecoveryTimer;
import com.welderix.assist.BuildConfig;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles analytics collected from the watch.
 */
public class WatchAnalytics {

    /**
     * Created lazily by `getInstance()` and shared by every caller.
     */
    private static WatchAnalytics sInstance = null;
    private Context mContext = null;
    private HandlerThread mThread = null;
    private Handler mHandler = null;

    /**
     * SharedPreferences file whose string set under `sharedKey` lists the event ids that have had
     * cache files written.
     */
    private static final String sharedName = "cache_file_list";
    private static final String sharedKey = "cache_files";
    /**
     * Number of immediate re-posts after a failed upload; once they are used up, the logs wait in
     * the cache for the next scheduled upload.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Limit on lines per post, counted across all cache files together, not per file.
     */
    private static final int MAX_LINES_PER_REQUEST = 100;

    private RecoveryTimer mTimer;
    /**
     * Reset to 0 each time the timer fires and after each successful post.
     */
    private int retryCount = 0;
    /**
     * Name of the overflow file from the current round, or null if every line fit into the
     * request.
     */
    private String tempFileName = null;

    public static WatchAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new WatchAnalytics();
        }
        return sInstance;
    }

    /**
     * Only the first context and the first thread are kept; later calls change nothing and return
     * the singleton.
     */
    public WatchAnalytics initialize(Context context) {
        if (mContext == null) {
            mContext = context;
        }
        if (mThread == null) {
            // Background-priority thread whose looper runs the timer callback and all follow-up
            // upload rounds.
            mThread = new HandlerThread("WatchAnalyticsThread", Process.THREAD_PRIORITY_BACKGROUND);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        return sInstance;
    }

    /**
     * Receives analytics payload
     */
    public void handleAnalytics(AnalyticsPayload logs) {
        ALog.v("handleAnalytics");
        // Without a context the payload is dropped, not queued.
        if (mContext == null) {
            ALog.e("Must initialize with context first.");
            return;
        }

        // The timer is built on the first payload and bound to the background handler.
        if (mTimer == null) {
            mTimer = new RecoveryTimer("sendLogToServer");
            mTimer.init(mContext, mHandler);
        }

        //Save the analytics payload to cache
        saveToCache(logs);
        // Schedules the upload on the timer with a 60000 ms delay. The task resets `retryCount` so
        // that each scheduled upload gets all of its retries.
        mTimer.startOrRestart(60000L, new Runnable() {
            @Override
            public void run() {
                retryCount = 0;
                sendLogToServer();
            }
        });
    }

    /**
     * Appends phone information to incoming analytics
     */
    private void appendPhoneInformationToLogs(AnalyticsPayload logs) {
        String mac = UserManager.getInstance().getUnitId();
        String appVer = BuildConfig.VERSION_NAME;
        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("Android: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" (").append(Build.BRAND).append(") ").append(Build.DEVICE).append(":").append(Build.PRODUCT);
        StringBuilder osInfo = new StringBuilder();
        osInfo.append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(") Build ").append(Build.DISPLAY);

        /** Append the phone info to each log **/
        HashMap<String, List<String>> updatedLogData = new HashMap<>();
        for (String eventId : logs.getData().keySet()) {
            List<String> currentLogList = logs.getData().get(eventId);
            ArrayList<String> updatedLogs = new ArrayList<>(currentLogList.size());
            for (String log : currentLogList) {
                updatedLogs.add(String.format("%s,%s,%s,%s,%s", log, mac, appVer, deviceInfo.toString(), osInfo.toString()));
            }
            updatedLogData.put(eventId, updatedLogs);
        }
        logs.setData(updatedLogData);
    }

    private void saveToCache(AnalyticsPayload logs) {
        String mac = UserManager.getInstance().getUnitId();
        String appVer = BuildConfig.VERSION_NAME;
        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("Android: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" (").append(Build.BRAND).append(") ").append(Build.DEVICE).append(":").append(Build.PRODUCT);
        StringBuilder osInfo = new StringBuilder();
        osInfo.append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(") Build ").append(Build.DISPLAY);

        SharedPreferences prefs = mContext.getSharedPreferences(sharedName, mContext.MODE_PRIVATE);

        // Android forbids modifying the set returned by `getStringSet`, so the ids are added to a
        // copy, which is then written back.
        Set<String> cacheFiles = prefs.getStringSet(sharedKey, new HashSet<String>());
        Set<String> newCacheFiles = new HashSet<>(cacheFiles);
        for (String eventId : logs.getData().keySet()) {
            List<String> currentLogList = logs.getData().get(eventId);

            // All lines of one event are joined, each ending in a newline, so the file gets a
            // single append per event.
            String logStringCache = "";
            for (String log : currentLogList) {
                log = String.format("%s,%s,%s,%s,%s", log, mac, appVer, deviceInfo.toString(), osInfo.toString());
                logStringCache += log;
                logStringCache += "\n";
            }
            newCacheFiles.add(eventId);
            // Appends to `<eventId>.csv`, so payloads for the same event keep adding to the same
            // file until it is uploaded.
            writeToFile(eventId + ".csv", logStringCache);
        }
        // `apply()` saves asynchronously; the in-memory preferences already show the new set to
        // the next read.
        prefs.edit().putStringSet(sharedKey, newCacheFiles).apply();
    }

    /**
     * Write the log message into a cache file
     */
    private void writeToFile(String fileName, String logMessage) {

        File cachePath = mContext.getCacheDir();
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;

        try {
            File logFile = new File(cachePath, fileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opening with append set to true keeps earlier cached lines.
            fOut = new FileOutputStream(logFile, true);
            osw = new OutputStreamWriter(fOut);
            osw.append(logMessage);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer also closes the underlying `FileOutputStream`.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Send cached logs to server
     */
    private void sendLogToServer() {
        ALog.v("sendLogToServer()");
        // A single count runs across all files in this round and also includes overflow lines, so
        // it can exceed 100.
        int numLines = 0;
        File cachePath = mContext.getCacheDir();
        SharedPreferences prefs = mContext.getSharedPreferences(sharedName, mContext.MODE_PRIVATE);
        Set<String> cacheFiles = prefs.getStringSet(sharedKey, new HashSet<String>());
        // Event ids whose `.csv` files are deleted after a successful post; the preference set
        // itself keeps them.
        final Set<String> keysToDelete = new HashSet<>(cacheFiles.size());
        HashMap<String, List<String>> data = new HashMap<>();

        /** prepare data for sending to server, maximum 100 lines **/
        for (String file : cacheFiles) {
            ALog.v("Processing key: %s", file);
            BufferedReader inputReader = null;
            BufferedWriter outputWriter = null;
            ArrayList<String> dataForKey = new ArrayList<>();

            String fileName = file + ".csv";
            File path = new File(cachePath, fileName);
            // Ids stay in the preference set after their files are deleted, so a missing file is
            // expected and skipped.
            if (!path.exists()) {
                ALog.v("Input file for %s does NOT exist", file);
                continue;
            }
            try {
                inputReader = new BufferedReader(new FileReader(path));

                String line;
                while ((line = inputReader.readLine()) != null) {
                    // Once 100 lines are collected, the rest of the current file goes to a temp
                    // file. Example: A.csv has 70 lines and B.csv has 50. All 70 of A are sent,
                    // plus the first 30 of B, and B's last 20 go to B.csv.tmp.
                    if (numLines >= MAX_LINES_PER_REQUEST) {
                        // we reached the limit of what to send, save the rest of the lines to a temp file
                        if (outputWriter == null) {
                            // write to a temp file
                            tempFileName = fileName + ".tmp"; // use .tmp ext for tmp file till the file is posted to server, then remove .tmp to reuse it as bucket
                            File tempFile = new File(cachePath, tempFileName);
                            // `FileWriter` without append replaces any earlier temp file of the
                            // same name.
                            outputWriter = new BufferedWriter(new FileWriter(tempFile));
                            ALog.d("created temp file %s", tempFileName);
                        }
                        outputWriter.write(line + "\n");
                        ALog.v("Wrote\n%s\nto %s", line, tempFileName);
                    } else {
                        dataForKey.add(line);
                    }
                    numLines++;
                    ALog.d("lineCount = %d", numLines);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputReader != null) {
                    try {
                        inputReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputWriter != null) {
                    try {
                        outputWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The file's lines are added under its event id, and the file is marked for deletion,
            // because any unsent remainder now lives in the temp file.
            data.put(file, dataForKey);
            keysToDelete.add(file);

            // Files not yet opened stay untouched until a later round.
            if (numLines >= MAX_LINES_PER_REQUEST) {
                // reached the max lines for a single request
                break;
            }
        }

        // Wraps the collected map in a fresh payload for the API call.
        AnalyticsPayload logs = new AnalyticsPayload(new HashMap<String, List<String>>(), 0, 0);
        logs.setData(data);
        OlioApi.getInstance().postLogs(logs, new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                ALog.d("Successfully posted logs");

                //delete the files for which we sent the logs from cache
                deleteCacheFiles(keysToDelete);
                retryCount = 0;

                // move remaining logs to the files that are from the original bucket
                if (tempFileName != null) {
                    // Strips the 4-character ".tmp" suffix, turning "B.csv.tmp" back into "B.csv".
                    String origName = tempFileName.substring(0, tempFileName.length() - 4);
                    File tFile = new File(cachePath, tempFileName);
                    File oFile = new File(cachePath, origName);
                    if (tFile.exists()) {
                        // The original file was deleted just above, so the rename puts the unsent
                        // lines back as that event's cache file.
                        tFile.renameTo(oFile);
                    }
                    tempFileName = null;
                    // send the remaining temp logs to server
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendLogToServer();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.e("Unable to post logs, error: %s", error.toString());
                // The `.csv` file still holds every line, so the temp copy is thrown away; the
                // next round rewrites it from scratch.
                if (tempFileName != null) {
                    // If there was an error, get rid of the temp file because on the next attempt to post
                    // it will again add to this file
                    File f = new File(cachePath, tempFileName);
                    f.delete();
                    tempFileName = null;
                }
                // retry immediately with max retries mechanism
                if (retryCount < MAX_RETRY_COUNT) {
                    retryCount++;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendLogToServer();
                        }
                    });
                }
            }
        });
    }


    /**
     * Deletes the cache files of the given keys
     */
    private void deleteCacheFiles(Set<String> files) {
        // Removes only the files; the ids stay in the preference set, which is why
        // `sendLogToServer` checks that each file exists.
        File path = mContext.getCacheDir();
        for (String file : files) {
            File f = new File(path, file + ".csv");
            f.delete();
        }
    }
}
