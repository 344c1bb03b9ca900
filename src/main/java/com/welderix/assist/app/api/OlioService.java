/*
 * Retrofit interface whose methods describe the app's REST calls: a RestAdapter builds an
 * implementation at run time, fills each {name} in the path from the matching @Path argument,
 * turns @Body objects into the request body through its converter, and sends @Header values as
 * HTTP headers. Every method returns void and runs asynchronously, so the result or error reaches
 * only the Callback. Methods typed Callback<Response> get the raw HTTP response without
 * conversion. Several methods share a path and differ only in HTTP verb, body type or callback
 * type.
 */
package com.welderix.assist.app.api;

import com.galteria.data.object.analytics.AnalyticsPayload;
import com.galteria.state.Unit;
import com.welderix.assist.app.api.models.AppRequirementsResponse;
import com.welderix.assist.app.api.models.LoginBody;
import com.welderix.assist.app.api.models.Me;
import com.welderix.assist.app.api.models.RegisterBody;
import com.welderix.assist.app.api.models.RegisterResponse;
import com.welderix.assist.app.api.models.SettingsEnvelope;
import com.welderix.assist.app.api.models.TokenResponse;
import com.welderix.assist.app.api.models.UnitBody;
import com.welderix.assist.app.api.models.UnitPostSettings;
import com.welderix.assist.app.api.models.UnitPutSettings;
import com.welderix.assist.app.api.models.UpdateUserResponse;
import com.welderix.assist.app.api.models.UserBody;
import com.welderix.assist.app.api.models.UserPutSettings;
import com.welderix.assist.app.api.models.WebSetting;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

interface OlioService {

    @GET("/api/v1/users/{userId}/settings")
    void getAllUserSettings(@Path("userId") long userId,
                            Callback<SettingsEnvelope[]> callback);

    /**
     * Each entry of the map becomes a query parameter next to the setting name in the path, so an
     * empty map sends only the path.
     */
    @GET("/api/v1/settings/{settingName}")
    void getOneUserSetting(@QueryMap Map<String, Object> settingsNames,
                           @Path("settingName") String settingName,
                           Callback<SettingsEnvelope> callback);

    /**
     * Same GET path as getUnit below; both put the unit identifier into the last path segment
     * unchanged.
     */
    @GET("/api/v1/units/{unitMacAddress}")
    void getUnitDetails(@Path("unitMacAddress") String macAddress,
                        Callback<Unit> callback);

    /**
     * Shares the PUT path with putUnitSettings but sends a UserPutSettings body and gets back the
     * raw response instead of a converted WebSetting.
     */
    @PUT("/api/v1/settings/{settingName}")
    void putUserSettings(@Body UserPutSettings settings,
                         @Path("settingName") String settingName,
                         Callback<Response> callback);

    @GET("/api/v1/units/{unitMacAddress}/settings/{settingsName}")
    void getUnitSettings(@Path("unitMacAddress") String bluetoothAddress,
                         @Path("settingsName") String settingsName,
                         Callback<WebSetting> callback);

    /**
     * Same path as getOneUserSetting, only without extra query parameters.
     */
    @GET("/api/v1/settings/{settingsName}")
    void getRequest(@Path("settingsName") String settingsName,
                    Callback<WebSetting> callback);

    /**
     * Creating a setting uses POST on the collection path, while updating one uses PUT on the path
     * that ends with its name.
     */
    @POST("/api/v1/settings")
    void postUnitSettings(@Body UnitPostSettings unitPostSettings,
                          Callback<WebSetting> callback);

    @PUT("/api/v1/settings/{settingsName}")
    void putUnitSettings(@Body UnitPutSettings unitPutSettings,
                         @Path("settingsName") String settingsName,
                         Callback<WebSetting> callback);

    @GET("/api/v1/units/{unitId}")
    void getUnit(@Path("unitId") String unitMacAddress,
                 Callback<Unit> callback);

    /**
     * The secret goes in a request header named "secret" and is kept out of the URL and body,
     * while the unit body is sent with PUT.
     */
    @PUT("/api/v1/units/{unitId}")
    void claimUnit(@Header("secret") String secret,
                   @Path("unitId") String unitId,
                   @Body UnitBody unitBody,
                   Callback<Unit> callback);

    @POST("/oauth/token")
    void logIn(@Body LoginBody body,
               Callback<TokenResponse> callback);

    /**
     * Sends no body and no arguments, so any context it needs must come from the client's shared
     * configuration.
     */
    @POST("/oauth/revoke")
    void logOut(Callback<Response> callback);

    @POST("/api/v1/register")
    void register(@Body RegisterBody registerBody,
                  Callback<RegisterResponse> callback);

    @PUT("/api/v1/users/{userId}")
    void updateUser(@Path("userId") long userId,
                    @Body UserBody userBody,
                    Callback<UpdateUserResponse> callback);

    /**
     * The unit identifier is the only input; the request goes to the unit's factory_reset
     * sub-path.
     */
    @PUT("/api/v1/units/{unitId}/factory_reset")
    void unregisterUnit(@Path("unitId") String unitId,
                        Callback<Response> callback);

    @POST("/api/v1/logs")
    void postLogs(@Body AnalyticsPayload analyticsPayload,
                  Callback<Response> callback);

    /**
     * The brand id is an int formatted straight into the path.
     */
    @GET("/api/v1/brands/{brandId}/app_requirements")
    void getAppRequirements(@Path("brandId") int brandId,
                            Callback<AppRequirementsResponse> callback);

    @GET("/api/v1/me")
    void getMe(Callback<Me> callback);
}
