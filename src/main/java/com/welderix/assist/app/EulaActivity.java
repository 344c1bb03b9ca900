/*
 * Shows the end user license agreement fetched over HTTP and records whether the user accepts it.
 * onCreate wires the three buttons and starts a RequestTask on the thread pool. The task downloads
 * the page body off the main thread, then onPostExecute either shows the error view or renders the
 * body as HTML and enables the agree button. Agree or disagree stores the choice through
 * UserManager, sets the matching result code and finishes. Reload starts a fresh task against the
 * same address.
 */
package com.welderix.assist.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteria.util.ALog;
import com.welderix.assist.R;
import com.welderix.assist.app.api.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EulaActivity extends AppCompatActivity {

    /**
     * Default address of the agreement page; the system property assist.eula.url, when set,
     * replaces it for both the first load and reloads.
     */
    private static final String EULA_URL = "https://www.company.example/EULA_FORM";

    /**
     * The two result codes, 1 and 2, differ from Activity.RESULT_CANCELED (0), which a caller that
     * started this for a result gets if the user leaves with the back button without choosing.
     */
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE_AGREE = 1;
    public static final int RESULT_CODE_DISAGREE = 2;

    private TextView mEulaTextview;
    private Button mAgreeButton;
    private LinearLayout mLoadingErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);

        mEulaTextview = (TextView)findViewById(R.id.eula_textview);

        Button mDisagreeButton = (Button)findViewById(R.id.disagree_button);
        mDisagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disagreeButtonTapped();
            }
        });

        mAgreeButton = (Button)findViewById(R.id.agree_button);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeButtonTapped();
            }
        });

        //disable agree button until page successfully loads
        mAgreeButton.setEnabled(false);

        mLoadingErrorView = (LinearLayout)findViewById(R.id.loading_error_view);

        Button mReloadButton = (Button)findViewById(R.id.reload_button);
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RequestTask(EulaActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,System.getProperty("assist.eula.url", EULA_URL));
            }
        });

        // Start with the text view shown and the error view hidden while the first download runs;
        // onPostExecute flips this if the load fails.
        setErrorStateVisible(false);
        new RequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, System.getProperty("assist.eula.url", EULA_URL));
    }

    private void disagreeButtonTapped() {
        // setResult has to come before finish for the code to reach the caller; the stored choice
        // is updated in both paths.
        setResult(RESULT_CODE_DISAGREE);
        UserManager.getInstance().updateUserAgreementAccepted(false);
        EulaActivity.this.finish();
    }

    private void agreeButtonTapped() {
        setResult(RESULT_CODE_AGREE);
        UserManager.getInstance().updateUserAgreementAccepted(true);
        EulaActivity.this.finish();
    }

    private void setErrorStateVisible( boolean errorStateVisible) {
        if( errorStateVisible ) {
            mLoadingErrorView.setVisibility(View.VISIBLE);
            mEulaTextview.setVisibility(View.INVISIBLE);
        } else {
            mLoadingErrorView.setVisibility(View.INVISIBLE);
            mEulaTextview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the page body on a background thread and hands it, or null on any failure, to
     * onPostExecute on the main thread.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        /**
         * Weak reference to the Activity
         */
        private final WeakReference<EulaActivity> activityWeakReference;

        /**
         * Constructor for the AsyncTask
         * using a weak reference to the Activity avoids memory leak by
         * ensuring that we don't hold an implicit reference to the activity
         * since it is wrapped around an Async Task class.
         *
         * @param activity the activity to create a weak reference to
         */
        public RequestTask(EulaActivity activity) {

            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // A non-200 status is turned into an exception so it lands in the same catch
                    // as network errors, leaving responseString null.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                ALog.e("An error occurred loading EULA", e);
            }
            // A null return means failure of any kind; an empty 200 body returns an empty string,
            // which onPostExecute treats the same way.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if( result == null || result.isEmpty() ) {
                setErrorStateVisible(true);
            } else {
                setErrorStateVisible(false);

                // The body is passed as the %s argument, not as the format, so percent signs
                // inside it are kept as they are.
                String HTMLString = String.format("<html><head><style type=\"text/css\"></style></head><body bgcolor=\"#000000\" text=\"#FFFFFF\" face=\"Gotham-Book, Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">%s</body></html>", result);
                EulaActivity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.mEulaTextview.setText(Html.fromHtml(HTMLString));
                    // LinkMovementMethod makes links in the rendered agreement clickable.
                    activity.mEulaTextview.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // Only this success path enables the button, so accepting is impossible until the
                // agreement text has been shown at least once.
                mAgreeButton.setEnabled(true);
            }
        }
    }
}
