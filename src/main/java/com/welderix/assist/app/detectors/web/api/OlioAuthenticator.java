/*
 * Runs an OAuth 2 authorization-code login in two steps that must happen on the same instance.
 * startLogin stores a random state, builds the authorization URL and opens it. completeLogin later
 * takes the intent that carried the redirect back, checks its URL and state on a background task,
 * and trades the code for a token at the token URL. The outcome reaches the caller on the main
 * thread through an AuthenticationCompleteHandler, with every error folded into the failure
 * callback.
 */
package com.welderix.assist.app.detectors.web.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.common.token.OAuthToken;

import java.util.UUID;

public class OlioAuthenticator {
    private String clientId;
    private String clientSecret;
    private String authorizationLocation;
    private String redirectURI;
    private String tokenUrl;
    // Sent with the login and checked on the redirect, so only the login started here completes.
    private String state;

    public OlioAuthenticator(String clientId, String clientSecret, String authorizationLocation, String redirectURI, String tokenUrl) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.authorizationLocation = authorizationLocation;
        this.redirectURI = redirectURI;
        this.tokenUrl = tokenUrl;
    }

    public void startLogin(Context context){
        try {
            // A fresh state per login, so a redirect left from an earlier attempt no longer
            // matches.
            state = UUID.randomUUID().toString();
            OAuthClientRequest request = OAuthClientRequest
                    .authorizationLocation(authorizationLocation)
                    .setClientId(clientId)
                    .setRedirectURI(redirectURI)
                    .setState(state)
                    .buildQueryMessage();

            //add response_type
            String urlString = request.getLocationUri()+"&response_type=code";
            // Opens the authorization URL in an app that can view it; the server is then expected
            // to return to redirectURI.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            context.startActivity(webIntent);

        } catch (OAuthSystemException e) {
            // If building the request fails, the error is only printed and no page opens.
            e.printStackTrace();
        }
    }

    /**
     * Must follow startLogin on the same instance; otherwise state is null and the handler gets
     * onAuthenticationFailure.
     */
    public void completeLogin(Intent intent, AuthenticationCompleteHandler completionHandler) {
        new AccessOauthToken(completionHandler).execute(intent);
    }


    /**
     * Exactly one of these methods is called for each completeLogin.
     */
    public abstract class AuthenticationCompleteHandler {
        public abstract void onAuthenticationSuccess(final OAuthToken oAuthToken);
        public abstract void onAuthenticationFailure();
    }

    public class AccessOauthToken extends AsyncTask<Intent, Void, OAuthToken> {
        private AuthenticationCompleteHandler completeHandler;

        public AccessOauthToken(AuthenticationCompleteHandler completionHandler) {
            this.completeHandler = completionHandler;
        }

        @Override
        protected OAuthToken doInBackground(Intent... params) {

            Uri url = params[0].getData();
            // The redirect is accepted only if it starts with redirectURI and carries the state
            // sent by startLogin; a URL with a different or missing state skips the exchange and
            // ends in failure.
            if(url != null && url.toString().startsWith(redirectURI) && state != null && state.equals(url.getQueryParameter("state"))){
                String code = url.getQueryParameter("code");

                try {
                    // The token request puts the code, the client secret and the same redirect URI
                    // in the POST body.
                    OAuthClientRequest request = OAuthClientRequest
                            .tokenLocation(tokenUrl)
                            .setGrantType(GrantType.AUTHORIZATION_CODE)
                            .setClientId(clientId)
                            .setClientSecret(clientSecret)
                            .setRedirectURI(redirectURI)
                            .setCode(code)
                            .buildBodyMessage();

                    try {
                        OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
                        OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient
                                .accessToken(request);

                        // OAuth errors from either step are printed and fall through to return
                        // null.
                        return oAuthResponse.getOAuthToken();

                    } catch (OAuthProblemException e) {
                        e.printStackTrace();
                    }
                } catch (OAuthSystemException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(OAuthToken token) {
            // Runs on the main thread; a null token, or one without an access token, counts as
            // failure.
            if (token != null && token.getAccessToken() != null) {
                completeHandler.onAuthenticationSuccess(token);
            } else {
                completeHandler.onAuthenticationFailure();
            }
        }
    }
}
