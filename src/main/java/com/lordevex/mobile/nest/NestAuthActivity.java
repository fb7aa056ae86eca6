/*
 * Runs the Nest sign-in in a WebView and turns the server's redirect into a stored access token.
 * The WebView loads the server's auth page. When the page navigates to a URL containing
 * "/postauth", that URL is fetched with the HTTP client instead, and the JSON reply's access_token
 * is passed to a small handler. The handler saves the token and, if the selected hub has a token
 * data source, writes it there before finishing. Result codes are 0 for a stored token, 1 for any
 * failure and 2 when the user backs out; pendingAuth lets a back press cancel the token request
 * while it is in flight.
 */
package com.lordevex.mobile.nest;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;
import com.orhanobut.hawk.Hawk;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import cz.msebera.android.httpclient.Header;

public class NestAuthActivity extends AppCompatActivity {

    /**
     * One client serves the single token request; pendingAuth is set when that request starts and
     * nulled in both of its callbacks, so a non-null value means a request is still running.
     */
    public AsyncHttpClient authClient = new AsyncHttpClient();
    public RequestHandle pendingAuth;

    public PrefsHelper settings = new PrefsHelper();
    public ToastHelper messages = new ToastHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_auth);

        Toolbar toolbar = (Toolbar)findViewById(R.id.nest_auth_toolbar);
        super.setSupportActionBar(toolbar);

        ActionBar actionBar = super.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        WebView webView = (WebView)findViewById(R.id.works_with_nest_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; only the
                // "/postauth" redirect is taken over, and every other URL loads normally.
                boolean handled = false;
                if (url.contains("/postauth")){
                    handled = true;
                    final NestAuthActivity activity = NestAuthActivity.this;

                    // onStatus gets the parsed token; onComplete is the failure path, reached only
                    // from a parse error or a failed HTTP request.
                    final StatusHandler tokenHandler = new StatusHandler() {
                        @Override
                        public void onStatus(String value) {
                            // The token is saved locally before the push, so it stays stored even
                            // when the push fails and the result is 1.
                            PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", value);
                            String authTokenRid = AppSession.getInstance().selectedHub.getNestAuthTokenRid();

                            // A null or empty rid means the hub has no data source for the token;
                            // the flow still ends with success, without any push.
                            if (!TextUtils.isEmpty(authTokenRid)){
                                ServiceGenerator.getRestService().writeDataSource(authTokenRid, value, new EvdeliaCallback<Response>() {
                                    @Override
                                    public void success(Response result, Response response) {
                                        activity.setResult(0);
                                        activity.finish();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Timber.d(String.format("Push nest auth token to exo failed, error: %s", error.toString()));
                                        activity.setResult(1);
                                        activity.finish();
                                    }
                                });
                            } else {
                                activity.setResult(0);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onComplete() {
                            ToastHelper.showToast(activity, getString(R.string.nest_login_failed_message));

                            activity.setResult(1);
                            activity.finish();

                            activity.setResult(1);
                            activity.finish();
                        }
                    };

                    // Earlier Nest state is cleared before the new token is requested, so a
                    // structure or thermostat picked under an old login does not carry over; all
                    // six keys are gone even if this fetch later fails.
                    Hawk.delete("NEST_AUTH_ACCESS_TOKEN");
                    Hawk.delete("NEST_AUTH_FAILURE");
                    Hawk.delete("NEST_STRUCTURE_ID");
                    Hawk.delete("NEST_STRUCTURE_NAME");
                    Hawk.delete("NEST_THERMOSTAT_ID");
                    Hawk.delete("NEST_THERMOSTAT_NAME");

                    // The HTTP client, not the WebView, fetches the redirect URL; its body must be
                    // JSON such as {"access_token":"abc"}, which hands "abc" to onStatus.
                    activity.pendingAuth = activity.authClient.get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Cleared first, so a back press after the reply does not try to
                            // cancel a request that has already finished.
                            activity.pendingAuth = null;

                            try {
                                // Any exception here, such as a non-JSON body or a missing
                                // access_token key, falls to the catch and ends with result 1.
                                String content = new String(responseBody, "UTF-8");
                                String accessToken = new JSONObject(content).getString("access_token");
                                tokenHandler.onStatus(accessToken);
                            } catch(Exception ex) {
                                Timber.d(String.format("Got response, but an error occurred when attempting to parse access token: %s", ex));
                                tokenHandler.onComplete();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            activity.pendingAuth = null;

                            Timber.d(String.format("An error occurred when attempting to get access token. Status code: %d, error: %s", statusCode, error));
                            tokenHandler.onComplete();
                        }
                    });

                }
                return handled;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error on any page in the WebView ends the whole flow with a toast and
                // result 1.
                ToastHelper.showToast(NestAuthActivity.this, getString(R.string.nest_login_failed_message));

                setResult(1);
                finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load; once the spinner is hidden, it stays hidden for the
                // rest of the flow.
                NestAuthActivity.this.findViewById(R.id.works_with_nest_progress).setVisibility(View.INVISIBLE);
            }
        });

        String url = ServiceGenerator.onServer("https://api.app-backend.example/auth");

        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = false;

        // Only the toolbar's up arrow is handled; other menu items return false and go to default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            handled = true;

            cancelAndFinish();
        }

        return handled;
    }

    @Override
    public void onBackPressed()
    {
        // The cancel result is recorded before the default back handling, so the caller gets 2 and
        // not a default result.
        cancelAndFinish();

        super.onBackPressed();
    }

    /**
     * Shared by the up arrow and the back key; it cancels the token request with interruption
     * allowed, if one is running.
     */
    private void cancelAndFinish(){
        if (pendingAuth != null){
            // Cancelling must not run on the main thread; the handle moves it off when needed.
            pendingAuth.cancel(true);
        }

        // 2 marks a user cancel, apart from success (0) and failure (1).
        setResult(2);
        finish();
    }
}
