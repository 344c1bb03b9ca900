/*
 * Runs one WebAction as a jdeferred callable that yields an OlioApiResponse and reports Integer
 * progress. call picks a path by the action's HTTP verb. GET, PUT and POST go through takeAction,
 * which sends the request with Apache HttpClient and reads the reply body as text. DOWNLOAD hands
 * the URL to Android's DownloadManager and polls it until it ends. Non-2xx replies, missing bodies
 * and I/O failures surface as OlioApiException, failed downloads as OlioDownloadException, and the
 * context is used only by the download path.
 */
package com.welderix.assist.app.detectors.web.api;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galteria.communication.actions.WebAction;
import com.galteria.communication.actions.WebHeader;
import com.galteria.util.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jdeferred.DeferredCallable;

public class HttpAsyncCallable extends DeferredCallable<OlioApiResponse, Integer> {
    WebAction action;
    Context context;

    public HttpAsyncCallable(WebAction action, Context context) {
        super();
        this.action = action;
        this.context = context;
    }

    /**
     * Any verb other than the four handled here yields null rather than an exception.
     */
    @Override
    public OlioApiResponse call() throws Exception {
        return action.getHttpVerb() == WebAction.HttpVerb.POST ?
                post(action) :
                (action.getHttpVerb() == WebAction.HttpVerb.GET ?
                        get(action) :
                        (action.getHttpVerb() == WebAction.HttpVerb.PUT ?
                                put(action) :
                                (action.getHttpVerb() == WebAction.HttpVerb.DOWNLOAD ?
                                        download(context, action) : null)));
    }

    /**
     * Shared request path for the HTTP verbs: it copies the headers, adds a body where the verb
     * carries one, executes the call, then reads the body text and status.
     */
    private OlioApiResponse takeAction(WebAction action, HttpRequestBase baseHttpRequest) throws Exception {
        InputStream inputStream = null;
        String result = "";
        // Stays 0 if execution throws an IOException, so the check below turns a network failure
        // into an OlioApiException with status 0 and an empty body.
        int statusCode = 0;
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // add the action's headers to the request
            for (WebHeader header : action.getHeaders()) {
                baseHttpRequest.addHeader(header.getHeader(), header.getValue());
            }

            // POST and PUT enclose an entity and get the payload as a string body; GET and DELETE
            // send none.
            if (baseHttpRequest instanceof HttpEntityEnclosingRequestBase) {
                StringEntity se = new StringEntity(action.getPayload());
                ((HttpEntityEnclosingRequestBase) baseHttpRequest).setEntity(se);
            }

            HttpResponse httpResponse = httpclient.execute(baseHttpRequest);

            //receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = null;

            // Read after the body, so an IOException while reading the content also leaves the
            // status at 0.
            statusCode = httpResponse.getStatusLine().getStatusCode();
        } catch (IOException e) {
            ALog.e("Get failed for WebAction");
        }

        // Only 200 to 299 with a non-null body succeeds; a 404 with an error body throws an
        // exception carrying 404 and that body, and a 200 with no content stream throws too.
        if (statusCode < 200 || statusCode >= 300 || result == null) {
            throw new OlioApiException(new OlioApiResponse(statusCode, result));
        } else {
            return new OlioApiResponse(statusCode, result);
        }
    }

    private OlioApiResponse get(WebAction action) throws Exception {
        return takeAction(action, new HttpGet(action.getUrl()));
    }

    private OlioApiResponse put(WebAction action) throws Exception {
        return takeAction(action, new HttpPut(action.getUrl()));
    }

    private OlioApiResponse post(WebAction action) throws Exception {
        return takeAction(action, new HttpPost(action.getUrl()));
    }

    private OlioApiResponse delete(WebAction action) throws Exception {
        return takeAction(action, new HttpDelete(action.getUrl()));
    }

    /**
     * Queues the URL with the system download manager, hides its notification, and blocks this
     * thread while polling the download by its id until it ends.
     */
    private OlioApiResponse download(Context context, WebAction action) throws Exception {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);


        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(action.getUrl()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        long downloadId = downloadManager.enqueue(request);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        // poll the download manager until the download finishes, reporting progress
        boolean isDownloaded = false;
        Cursor cursor = null;
        // Each pass sleeps 200 ms, re-queries the row for this id and closes the cursor in the
        // finally block, so no cursor stays open between passes.
        while (!isDownloaded) {
            try {
                Thread.sleep(200);
                cursor = downloadManager.query(query);
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                cursor.moveToFirst();
                int status = cursor.getInt(statusIndex);
                int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int bytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        // While paused, pending or running, the bytes downloaded so far go to the
                        // promise's progress listeners as the Integer progress value.
                        notify(cursor.getInt(bytesIndex));
                        break;
                    case DownloadManager.STATUS_PENDING:
                        notify(cursor.getInt(bytesIndex));
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        notify(cursor.getInt(bytesIndex));
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        isDownloaded = true;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // The download manager's reason code becomes the exception's failure
                        // value.
                        throw new OlioDownloadException(cursor.getInt(reasonIndex));
                    default:
                        ALog.e("Unknown download error");
                        // Any status not listed above is reported as failure -1.
                        throw new OlioDownloadException(-1);
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        // Status 0 marks a download result; the content is the id the download manager assigned,
        // as text, for example "17".
        return new OlioApiResponse(0, Long.toString(downloadId));
    }

    // convert inputstream to String
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Reads 1024 characters at a time in the platform default charset until end of stream,
        // then closes the stream.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        char[] buffer = new char[1024];
        int length;
        StringBuffer stringBuffer = new StringBuffer("");
        while ((length = bufferedReader.read(buffer)) != -1)
            stringBuffer.append(buffer, 0, length);
        inputStream.close();
        return stringBuffer.toString();
    }

}
