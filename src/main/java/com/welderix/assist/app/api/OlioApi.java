/*
 * Wraps the account, unit and settings endpoints of a Retrofit REST service behind one lazily
 * created instance, and keeps UserManager in step with what the server returns. The constructor
 * builds one Jackson mapper, a request interceptor and the Retrofit adapter. Every public method
 * then calls the generated OlioService asynchronously and either turns Retrofit's Callback into
 * ApiCallback or ApiResultCallback calls, or only logs the outcome. Login and registration store
 * the access token that the interceptor adds to every later request. User and unit ids for request
 * bodies are read from UserManager at the moment each call is made.
 */
package com.welderix.assist.app.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.BeanDeserializer;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.TransferStatus;
import com.galteria.communication.messages.files.TransferStatusBuilder;
import com.galteria.communication.messages.unit.PairedDeviceProfile;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.data.object.analytics.AnalyticsPayload;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.Locations;
import com.galteria.data.object.user.TransportationSettings;
import com.galteria.state.Unit;
import com.galteria.util.ALog;
import com.welderix.assist.BuildConfig;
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
import com.welderix.assist.app.core.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.Path;

public class OlioApi {
    /**
     * Default endpoint; the constructor uses it only when the assist.api.url system property is
     * not set.
     */
    private static final String BASE_URL = "https://api.watchmaker.example";
    /**
     * Set by the first getInstance call and reused afterwards, so the mapper, interceptor and
     * service are each built once per process.
     */
    private static OlioApi sInstance;

    /**
     * Retrofit-generated implementation of OlioService; each of its methods used here takes a
     * Callback and returns at once, with the result delivered later.
     */
    private final OlioService mService;
    private final UserManager mUserManager;
    /**
     * Configured Jackson mapper used by the Retrofit converter and handed out through
     * getObjectMapper, so outside code reads and writes JSON with the same naming and date rules
     * as the API calls.
     */
    private ObjectMapper mapper;


    /**
     * Setting names; each is used as the envelope name, as the setting name in the request body
     * and as the trailing argument to putUnitSettings, so the three always match.
     */
    private static final String PAIRED_DEVICE_PROFILE = "PairedDeviceProfile";
    private static final String WATCH_PROFILE = "WatchProfile";
    /**
     * Setting types sent alongside the id they belong to: device settings carry the stored unit
     * id, and user settings the stored user id.
     */
    private static final String SETTING_TYPE_DEVICE = "device";
    private static final String SETTING_TYPE_USER = "user";
    private static final String TRANSFER_STATUS = "TransferStatus";

    @NonNull
    public static OlioApi getInstance() {
        if (sInstance == null) {
            sInstance = new OlioApi();
        }
        return sInstance;
    }

    /**
     * Builds everything in one pass: the mapper first, since the converter wraps it, then the
     * interceptor, then the adapter, which needs both.
     */
    private OlioApi() {
        mUserManager = UserManager.getInstance();

        //Create the jackson object mapper
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The 'Z' in the date pattern is quoted, so it is a literal character, not a zone marker.
        // Dates are read and written in the zone this SimpleDateFormat uses: UTC, as that Z says.
        myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper = new ObjectMapper();
        mapper.setDateFormat(myDateFormat);
        // Unknown JSON keys that the handler below cannot map are skipped instead of failing the
        // whole response.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A polymorphic value whose type id cannot be resolved is read as null rather than raising
        // an error.
        mapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        // Maps Java property names to JSON keys through JsonUtils.camelCaseToUnderscore for both
        // reading and writing.
        mapper.setPropertyNamingStrategy(new OlioPropertyNamingStrategy());
        //Retry an unknown property under its underscored name before giving up on it
        mapper.addHandler(new DeserializationProblemHandler() {
            // Jackson calls this for a key that matched no property under the naming strategy. If
            // the converted key names a bean property, the value is read into the bean, and true
            // tells Jackson the value was consumed. Otherwise the base handler returns false, and
            // with FAIL_ON_UNKNOWN_PROPERTIES off, Jackson skips the value.
            @Override
            public boolean handleUnknownProperty(DeserializationContext ctxt,
                                                 JsonParser jp,
                                                 JsonDeserializer<?> deserializer,
                                                 Object beanOrClass,
                                                 String propertyName) throws IOException, JsonProcessingException {
                // Only bean deserializers expose findProperty; for any other deserializer the key
                // falls through to the default handling.
                if (deserializer instanceof BeanDeserializer) {
                    BeanDeserializer beanDeserializer = (BeanDeserializer) deserializer;
                    // The incoming key goes through the same conversion the naming strategy
                    // applies to Java names, then is looked up among the bean's known properties.
                    SettableBeanProperty settableBeanProperty = beanDeserializer.findProperty(JsonUtils.camelCaseToUnderscore(propertyName));
                    if (settableBeanProperty != null) {
                        settableBeanProperty.deserializeAndSet(jp, ctxt, beanOrClass);
                        return true;
                    }
                }
                return super.handleUnknownProperty(ctxt, jp, deserializer, beanOrClass, propertyName);
            }
        });

        JacksonConverter jacksonConverter = new JacksonConverter(mapper);
        // Runs for every request made through mService, including logIn and register, and reads
        // the token at that moment, so a token stored in one callback is sent by the next request;
        // String.format renders a null token as the text null.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("Authorization", String.format("Bearer %s", mUserManager.getAccessToken()));
                // Every request, including those without a body, declares a JSON content type.
                request.addHeader("Content-Type", "application/json");
            }
        };

        // The endpoint is read from the assist.api.url system property once, here, so changing the
        // property later has no effect on the singleton. LogLevel.NONE keeps Retrofit from logging
        // requests, headers or bodies.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("assist.api.url", BASE_URL))
                .setRequestInterceptor(requestInterceptor)
                .setConverter(jacksonConverter)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        mService = restAdapter.create(OlioService.class);
    }

    /**
     * Returns the shared mapper itself, so configuration changes a caller makes apply to every
     * later API call as well.
     */
    public ObjectMapper getObjectMapper(){
        return mapper;
    }


    /**
     * Two chained requests. The token is stored first so the interceptor sends it on getMe, then
     * the user's id and email are stored before callback.success. If getMe fails, the token stays
     * stored, the user details are not updated, and the caller only sees the failure.
     */
    public void logIn(@NonNull String email, @NonNull String password, @NonNull final ApiCallback callback) {
        LoginBody loginBody = new LoginBody(email, password);

        mService.logIn(loginBody, new Callback<TokenResponse>() {
            @Override
            public void success(TokenResponse tokenResponse, Response response) {
                // Store the access token, then use that access token to get the user details
                // including the ID
                mUserManager.storeAccessToken(tokenResponse.accessToken);

                mService.getMe(new Callback<Me>() {
                    @Override
                    public void success(Me meResponse, Response response) {
                        mUserManager.storeUserDetails(meResponse.id, meResponse.email);
                        callback.success();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Checks a password by repeating the login request with the stored email address. The returned
     * token is not stored, so the current session is left as it is, and only success or failure
     * reaches the caller.
     */
    public void confirmPassword(@NonNull String password, @NonNull final ApiCallback callback) {
        String email = mUserManager.getEmailAddress();
        mService.logIn(new LoginBody(email, password), new Callback<TokenResponse>() {

            @Override
            public void success(TokenResponse tokenResponse, Response response) {
                callback.success();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * One request both creates the account and logs in: the response's token and its nested user
     * id and email are stored before callback.success.
     */
    public void register(@NonNull String firstName, @NonNull String lastName, @NonNull String email,
                         @NonNull String password, @NonNull final ApiCallback callback) {
        RegisterBody registerBody = new RegisterBody(firstName, lastName, email, password);

        mService.register(registerBody, new Callback<RegisterResponse>() {
            @Override
            public void success(RegisterResponse registerResponse, Response response) {
                mUserManager.storeAccessToken(registerResponse.accessToken);
                mUserManager.storeUserDetails(registerResponse.user.id, registerResponse.user.email);
                callback.success();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Local details are cleared only after the server accepts the logout; on failure they are kept
     * and the caller gets the error.
     */
    public void logOut(@NonNull final ApiCallback callback) {
        mService.logOut(new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                mUserManager.clearDetails();
                callback.success();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }


    /**
     * Stores the email returned in the server's response rather than the argument, so the local
     * copy matches what the server accepted.
     */
    public void updateEmail(String email, @NonNull final ApiCallback callback) {
        long userId = mUserManager.getUserId();
        UserBody userBody = UserBody.userBodyWithEmail(email);

        mService.updateUser(userId, userBody, new Callback<UpdateUserResponse>() {
            @Override
            public void success(UpdateUserResponse updateUserResponse, Response response) {
                mUserManager.updateEmailAddress(updateUserResponse.email);
                callback.success();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * Sends both passwords in one user update; the response body is ignored and nothing local
     * changes.
     */
    public void updatePassword(String currentPassword, String newPassword,
                               @NonNull final ApiCallback callback) {

        long userId = mUserManager.getUserId();
        UserBody userBody = UserBody.userBodyWithPasswords(currentPassword, newPassword);

        mService.updateUser(userId, userBody, new Callback<UpdateUserResponse>() {
            @Override
            public void success(UpdateUserResponse updateUserResponse, Response response) {
                callback.success();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * callSuccess delivers the unit to success(result) and then calls success(), so a subclass may
     * override either one.
     */
    public void getUnit(String unitId, @NonNull final ApiResultCallback<Unit> callback) {
        mService.getUnit(unitId, new Callback<Unit>() {
            @Override
            public void success(Unit unit, Response response) {
                callback.callSuccess(unit);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);

            }
        });
    }

    /**
     * Takes the unit ID and claims it for this API user.
     *
     * @param unitId   The unit MAC address
     * @param callback The callback that will be called upon success.
     */
    public void claimUnit(String unitId, @NonNull final ApiResultCallback<Unit> callback) {

        // The key sent with the claim is derived by Utils.generateSecretKey from the current
        // access token together with the unit id, while the claim body carries the stored user id.
        String oauthToken = mUserManager.getAccessToken();

        String secretKey = Utils.generateSecretKey(oauthToken, unitId);

        mService.claimUnit(secretKey, unitId, new UnitBody(mUserManager.getUserId()), new Callback<Unit>() {
            @Override
            public void success(Unit unit, Response response) {
                // The unit id is stored before callSuccess, so code run from the caller's success
                // methods already sees the claimed unit through UserManager.
                mUserManager.updateUnitId(unitId);
                callback.callSuccess(unit);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Passes the caller's Retrofit callback straight through; no local state is changed on either
     * outcome.
     */
    public void unregisterUnit(String unitId, Callback<Response> callback) {
        mService.unregisterUnit(unitId, callback);
    }


    public void updateUserSettings() {
        // not implemented yet
    }

    /**
     * Fetches a unit setting and only logs the result; the callback is never called.
     */
    public void getTestSettings(String macAddress, String transferStatusSetting, @NonNull final ApiCallback callback) {
        mService.getUnitSettings(macAddress, transferStatusSetting, new Callback<WebSetting>() {
            @Override
            public void success(WebSetting webSetting, Response response) {
                ALog.d(webSetting.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.d("Failed to get the settings");
            }
        });

    }

    /**
     * Sends and updates the paired device profile setting to the server.
     *
     * @param deviceProfile The paired device object to be sent to the server.
     */
    public void updatePairedDeviceProfileSetting(PairedDeviceProfile deviceProfile) {
        // Wraps the profile in an envelope named PAIRED_DEVICE_PROFILE and addresses it to the
        // unit id stored in UserManager; both outcomes are only logged and nothing is reported
        // back.
        ALog.d("Sending paired device profile");
        SettingsEnvelope setting = new SettingsEnvelope(PAIRED_DEVICE_PROFILE, deviceProfile);
        UnitPutSettings unitSettings = new UnitPutSettings(PAIRED_DEVICE_PROFILE, SETTING_TYPE_DEVICE, mUserManager.getUnitId(), setting);
        mService.putUnitSettings(unitSettings, PAIRED_DEVICE_PROFILE, new Callback<WebSetting>() {
            @Override
            public void success(WebSetting webSetting, Response response) {
                ALog.d(webSetting.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.e("Failed to update paired device profile", error);
            }
        });
    }

    /**
     * Sends and updates the transfer status setting to the server.
     *
     * @param transferStatus The TransferStatus object to be sent to the server.
     */
    public void updateTransferStatusSetting(TransferStatus transferStatus) {
        // Same flow as the paired device profile: the status goes into a TRANSFER_STATUS envelope
        // for the stored unit id, and the result is only logged.
        SettingsEnvelope setting = new SettingsEnvelope(TRANSFER_STATUS, transferStatus);
        UnitPutSettings unitSettings = new UnitPutSettings(TRANSFER_STATUS, SETTING_TYPE_DEVICE, mUserManager.getUnitId(), setting);
        mService.putUnitSettings(unitSettings, TRANSFER_STATUS, new Callback<WebSetting>() {
            @Override
            public void success(WebSetting webSetting, Response response) {
                ALog.d(webSetting.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.e("Failed to update transfer status", error);
            }
        });
    }

    /**
     * Sends and updates the watch profile setting to the server.
     *
     * @param watchProfile The WatchProfile object to be sent to the server.
     */

    public void updateWatchProfileSetting(WatchProfile watchProfile) {
        // The watch profile follows the same envelope flow under WATCH_PROFILE, addressed to the
        // stored unit id, with the result only logged.
        SettingsEnvelope setting = new SettingsEnvelope(WATCH_PROFILE, watchProfile);
        UnitPutSettings unitSettings = new UnitPutSettings(WATCH_PROFILE, SETTING_TYPE_DEVICE, mUserManager.getUnitId(), setting);
        mService.putUnitSettings(unitSettings, WATCH_PROFILE, new Callback<WebSetting>() {
            @Override
            public void success(WebSetting webSetting, Response response) {
                ALog.d(webSetting.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.e("Failed to update watch profile", error);
            }
        });
    }

    /**
     * Given a payload/class, this will send a PUT to the server about its updated state.
     *
     * @param typeName       - (topic name)
     * @param messagePayload - A MessagePayload might be a FavoriteContact, Locations, ActivityTimes, etc.
     */
    public void putUserSettings(String typeName, MessagePayload messagePayload) {
        // Same envelope shape as the device settings, but typed user and addressed to the stored
        // user id. typeName serves as both the envelope name and the request's setting name, and
        // the response is only logged.
        SettingsEnvelope setting = new SettingsEnvelope(typeName, messagePayload);
        long userId = mUserManager.getUserId();
        UserPutSettings userPutSettings = new UserPutSettings(typeName, SETTING_TYPE_USER, userId, setting);
        mService.putUserSettings(userPutSettings, typeName, new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                ALog.d("Updated user settings");
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.e("Failed to update user settings", error);
            }
        });
    }


    /**
     * Fetches one user setting from the server and saves it locally.
     *
     * @param context The caller's context
     * @param setting A type to look for on the server
     * @param id      The current user's id
     */
    public void getOneUserSetting(final Context context, final String setting, Long id, @NonNull final ApiCallback callback) {
        // The query map carries the setting name as id, the fixed type user, and the given user id
        // as object_id; setting is also passed as its own argument.
        Map<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("id", setting);
        jsonParams.put("setting_type", "user");
        jsonParams.put("object_id", id);
        mService.getOneUserSetting(jsonParams, setting, new Callback<SettingsEnvelope>() {
            @Override
            public void success(SettingsEnvelope webSetting, Response response) {
                // Only the five kebab-case names below are saved; any other name is skipped and
                // callback.success is still called. Each cast expects the envelope's value to be
                // the matching class, and a mismatch throws ClassCastException inside this
                // callback. A null setting makes the string switch throw NullPointerException.
                ALog.d(webSetting.toString());
                // Once the data is received from the Web the corresponding MessagePayload call is made to save
                // the data to the content providers
                switch (setting) {
                    case "activity-times":
                        ActivityTimes activityTimes = (ActivityTimes) webSetting.getValue();
                        activityTimes.save(context.getContentResolver());
                        break;
                    case "favorite-contacts":
                        FavoriteContacts favoriteContacts = (FavoriteContacts) webSetting.getValue();
                        favoriteContacts.save(context.getContentResolver());
                        break;
                    case "locations":
                        Locations locations = (Locations) webSetting.getValue();
                        locations.save(context.getContentResolver());
                        break;
                    case "calendar-settings":
                        CalendarSettings calendarSettings = (CalendarSettings) webSetting.getValue();
                        calendarSettings.save(context.getContentResolver());
                        break;
                    case "transportation-settings":
                        TransportationSettings transportationSettings = (TransportationSettings) webSetting.getValue();
                        transportationSettings.save(context.getContentResolver());
                        break;
                }
                // Called after the save call returns, so the caller can then read the stored
                // setting from the content provider.
                callback.success();
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.d("Failed to load a specific user setting from server");
                callback.failure(error);
            }
        });
    }

    /**
     * Fetches all the user's web settings.
     * This then calls the corresponding MessagePayload to store data in the content provider.
     *
     * @param context The calling context
     * @param id      The current user's id
     */

    public void getAllUserSettings(final Context context, long id, @NonNull final ApiCallback callback) {
        // Saves every envelope in the returned array that has a known name, then calls success
        // once; an empty array goes straight to success.
        mService.getAllUserSettings(id, new Callback<SettingsEnvelope[]>() {
            @Override
            public void success(SettingsEnvelope[] webSettingsEnvelopeArray, Response response) {
                for (int index = 0; index < webSettingsEnvelopeArray.length; ++index) {
                    // Envelopes without a name are skipped, since a string switch on null would
                    // throw NullPointerException.
                    if (webSettingsEnvelopeArray[index].getName() != null) {

                        // Once the the value is received from the server, it is saved in the local phone state.
                        switch (webSettingsEnvelopeArray[index].getName()) {
                            // Both the kebab-case names and the class-style names are accepted.
                            // Each pair casts to and saves the same class, and any other name is
                            // ignored.
                            case "activity-times":
                                ActivityTimes activityTimes = (ActivityTimes) webSettingsEnvelopeArray[index].getValue();
                                activityTimes.save(context.getContentResolver());
                                break;
                            case "favorite-contacts":
                                FavoriteContacts favoriteContacts = (FavoriteContacts) webSettingsEnvelopeArray[index].getValue();
                                favoriteContacts.save(context.getContentResolver());
                                break;
                            case "locations":
                                Locations locations = (Locations) webSettingsEnvelopeArray[index].getValue();
                                locations.save(context.getContentResolver());
                                break;
                            case "calendar-settings":
                                CalendarSettings calendarSettings = (CalendarSettings) webSettingsEnvelopeArray[index].getValue();
                                calendarSettings.save(context.getContentResolver());
                                break;
                            case "transportation-settings":
                                TransportationSettings transportationSettings = (TransportationSettings) webSettingsEnvelopeArray[index].getValue();
                                transportationSettings.save(context.getContentResolver());
                                break;
                            case "ActivityTimes":
                                ActivityTimes activityTimesValue = (ActivityTimes) webSettingsEnvelopeArray[index].getValue();
                                activityTimesValue.save(context.getContentResolver());
                                break;
                            case "FavoriteContacts":
                                FavoriteContacts favoriteContactsValue = (FavoriteContacts) webSettingsEnvelopeArray[index].getValue();
                                favoriteContactsValue.save(context.getContentResolver());
                                break;
                            case "Locations":
                                Locations locationsValue = (Locations) webSettingsEnvelopeArray[index].getValue();
                                locationsValue.save(context.getContentResolver());
                                break;
                            case "CalendarSettings":
                                CalendarSettings calendarSettingsValue = (CalendarSettings) webSettingsEnvelopeArray[index].getValue();
                                calendarSettingsValue.save(context.getContentResolver());
                                break;
                            case "TransportationSettings":
                                TransportationSettings transportationSettingsValue = (TransportationSettings) webSettingsEnvelopeArray[index].getValue();
                                transportationSettingsValue.save(context.getContentResolver());
                                break;
                        }

                    }

                }

                // Reached only if every cast and save above completed; an exception in the loop
                // stops the rest of the array, and this call is then not made.
                callback.success();
            }


            @Override
            public void failure(RetrofitError error) {
                ALog.d("Failed to load user settings from server");
                callback.failure(error);
            }
        });
    }


    /**
     * Sends a fixed test transfer status as a unit setting to the server; the callback is never called.
     */

    public void putUnitSettings(@NonNull final ApiCallback callback) {
        // Builds a paused transfer status at progress 40 and sends it under the setting name
        // NewDownloadStatus3 for a fixed unit address rather than the stored unit id; the result
        // is only logged.
        MessagePayload transferStatus = TransferStatusBuilder.aTransferStatus().setStatus(TransferStatus.TransferStatusActivity.PAUSED).setFileIdentifier("FirmwareUpdate").setProgress(40).setVersion("1.0").setType("TransferStatus").build();

        try {
            JSONObject jsonObject = new JSONObject(transferStatus.jsonEncode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SettingsEnvelope setting = new SettingsEnvelope("NewDownloadStatus3", transferStatus);
        UnitPutSettings unitPutSettings = new UnitPutSettings("NewDownloadStatus3", "device", "22:22:58:31:47:2C", setting);

        mService.putUnitSettings(unitPutSettings, "NewDownloadStatus3", new Callback<WebSetting>() {
            @Override
            public void success(WebSetting webSetting, Response response) {
                ALog.d(webSetting.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.d("Failed to update the settings");
            }
        });
    }

    /**
     * Creates a fixed test unit setting on the server; the callback is never called.
     *
     * @param unitPostSettings Unused; replaced by the fixed test setting
     */

    public void postUnitSettings(UnitPostSettings unitPostSettings, @NonNull final ApiCallback callback) {

        // Builds a started transfer status at progress 10, wraps it in the NewSettingsObject
        // envelope and creates it for a fixed unit address; the result is only logged.
        MessagePayload payload = TransferStatusBuilder.aTransferStatus().setStatus(TransferStatus.TransferStatusActivity.STARTED).setFileIdentifier("FirmwareUpdate").setProgress(10).setVersion("1.0").setType("TransferStatus").build();

        SettingsEnvelope setting = new SettingsEnvelope("NewSettingsObject", payload);
        unitPostSettings = new UnitPostSettings("device", "22:22:58:31:47:2C", setting);

        mService.postUnitSettings(unitPostSettings, new Callback<WebSetting>() {
            @Override
            public void success(WebSetting webSetting, Response response) {
                ALog.d(webSetting.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.d("Failed to create the settings");
            }
        });
    }

    /**
     * Hands the address and the caller's Retrofit callback straight to the service without
     * touching local state.
     */
    public void getUnitDetails(@Path("unitMacAddress") String unitMacAddress, Callback<Unit> callback) {
        mService.getUnitDetails(unitMacAddress, callback);
    }

    /**
     * Sends BuildConfig.BRAND_ID and delivers the parsed requirements through callSuccess, so
     * success(result) runs before success().
     */
    public void checkAppServerCompatibility(@NonNull final ApiResultCallback<AppRequirementsResponse> callback) {
        mService.getAppRequirements(BuildConfig.BRAND_ID, new Callback<AppRequirementsResponse>() {
            @Override
            public void success(AppRequirementsResponse appRequirementsResponse, Response response) {
                callback.callSuccess(appRequirementsResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Hands the payload and the caller's callback straight to the service; nothing is logged or
     * stored here.
     */
    public void postLogs(@NonNull AnalyticsPayload analyticsPayload, Callback<Response> callback) {
        mService.postLogs(analyticsPayload, callback);
    }
}
