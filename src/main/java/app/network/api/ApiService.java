/*
 * Declares the Retrofit HTTP endpoints as methods that each return an RxJava Single, which emits
 * one result or an error when subscribed. Most methods take the address through @Url, so the
 * caller picks the endpoint; a few carry a fixed path resolved against the Retrofit base URL.
 * Methods typed retrofit2.Response<ResponseBody> expose the status and headers, while the rest
 * return a model or the raw body. Each method's annotations decide whether values go as form
 * fields, multipart parts, query parameters or a body serialized by the configured converter.
 */
package app.network.api;

import com.selrezo.partner.models.AccountDetailsResponse;
import com.selrezo.partner.models.ApproveRejectAPIResponse;
import com.selrezo.partner.models.ContactsBody;
import com.selrezo.partner.models.FullUrlResponse;
import com.selrezo.partner.models.OTPResponse;
import com.selrezo.partner.models.ProfileResponse;
import com.selrezo.partner.models.Response;
import com.selrezo.partner.models.ShareContactResponse;
import com.selrezo.partner.models.UserInfoResponse;
import com.selrezo.partner.models.VerifyOTPResponse;
import com.selrezo.partner.notifications.sticky_notifications.StickyNotificationResponse;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Returns the body unparsed, leaving the caller to read and close it; a non-2xx status comes
     * out as an error from the Single.
     */
    @GET
    Single<ResponseBody> fetchRaw(
            @Url String url
    );

    /**
     * Because the body is wrapped in Response, a non-2xx status is emitted as a value rather than
     * an error, and the caller must check it.
     */
    @FormUrlEncoded
    @POST
    Single<retrofit2.Response<ResponseBody>> postFormFields(
            @Url String url,
            @FieldMap Map<String, String> fields
    );

    /**
     * Sends the file part plus one part per map entry, with each map key used as that part's name.
     */
    @Multipart
    @POST
    Single<retrofit2.Response<ResponseBody>> uploadFile(
            @Url String url,
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> params
    );


    /**
     * The whole contact list becomes the request body, serialized by the converter set on the
     * Retrofit instance.
     */
    @POST
    Single<ShareContactResponse> shareContacts(
            @Url String url,
            @Body List<ContactsBody> contacts
    );

    @GET
    Single<Response> fetchDeepLink(
            @Url String url,
            @Query("phone") String phone,
            @Query("deepLink") String deepLink
    );


    /**
     * Each argument becomes one form field under the short name shown; Retrofit leaves out any
     * field whose value is null.
     */
    @POST
    @FormUrlEncoded
    Single<retrofit2.Response<ResponseBody>> postTrackingEvent(
            @Url String url,
            @Field("ui") String ui,
            @Field("ti") String ti,
            @Field("bk") String bk,
            @Field("tp") String tp,
            @Field("pl") String pl
    );


    @GET
    Single<ResponseBody> fetchPhoneStatus(
            @Url String url,
            @Query("phone") String phone
    );


    /**
     * Takes the same fields as updateMessagingSettings. The primitive boolean is always sent,
     * written as "true" or "false".
     */
    @POST
    @FormUrlEncoded
    Single<retrofit2.Response<ResponseBody>> setMessagingEnabled(
            @Url String url,
            @Field("user_id") String userId,
            @Field("messaging_id") String messagingId,
            @Field("enable") boolean messagingEnabled,
            @Field("device_id") String deviceId,
            @Field("device_type") String deviceType
    );

    /**
     * The fixed path starts with a slash, so it replaces any path in the base URL instead of being
     * appended to it.
     */
    @POST("/api/v1/partner/account/register")
    @FormUrlEncoded
    Single<Response> registerAccount(
            @Field("name") String name,
            @Field("email") String email,
            @Field("services") String servicesId,
            @Field("phone") String businessContact,
            @Field("city") String cityId

    );

    /**
     * isInspection is a nullable Boolean, so passing null leaves that field out of the form.
     */
    @POST("/api/v1/partner/account/otp/send")
    @FormUrlEncoded
        // to send otp to user
    Single<OTPResponse> sendOtp(
            @Field("phone") String phoneNumber,
            @Field("type") String type,
            @Field("otpType") String otpType,
            @Field("service") String service,
            @Field("isInspection") Boolean isInspection,
            @Field("partnerPhone") String partnerNumber
    );

    /**
     * A POST with no body: every value travels as a query parameter, and any null value is dropped
     * from the URL.
     */
    @POST
    Single<retrofit2.Response<ResponseBody>> assignSupervisor(
            @Url String url,
            @Query("partnerId") String partnerId,
            @Query("leadId") String leadId,
            @Query("isSupervisor") Boolean isSupervisor,
            @Query("userId") String userId,
            @Query("supervisorPhone") String businessContact,
            @Query("servicingDate") String servicingDate
    );

    /**
     * With no leading slash, the path is appended to the base URL's path, so a base path of /svc/
     * resolves this to /svc/api/v3/user/info.
     */
    @GET("api/v3/user/info")
    Single<UserInfoResponse> getUserInfo();


    @POST("/api/v1/partner/account/otp/validate")
    @FormUrlEncoded
    Single<VerifyOTPResponse> verifyOtp(
            @Field("phone") String phoneNumber,
            @Field("otp") String otp,
            @Field("type") String type,
            @Field("otpType") String otpType

    );

    /**
     * The map is converted as a whole into the request body.
     */
    @POST
    Single<ApproveRejectAPIResponse> submitApproval(
            @Url String url,
            @Body HashMap<String, String> postData
    );

    @GET
    Single<ProfileResponse> getProfile(
            @Url String url,
            @Query("isSupervisor") boolean isSupervisor
    );

    @GET
    Single<AccountDetailsResponse> getAccountDetails(
            @Url String url
    );

    /**
     * The values are typed Object, so the converter decides how each one is written.
     */
    @POST
    Single<ResponseBody> postJsonBody(
            @Url String url,
            @Body Map<String, Object> body
    );

    /**
     * Each nullable filter passed as null is left out of the URL, but the primitive isSupervisor
     * is always sent.
     */
    @GET
    Single<ResponseBody> getLeads(
            @Url String url,
            @Query("leadId") String leadId,
            @Query("partnerId") String partnerId,
            @Query("startDate") String fromDt,
            @Query("endDate") String toDt,
            @Query("jobStatus") String jobStatus,
            @Query("order") String order,
            @Query("isSupervisor") boolean isSupervisor
    );


    /**
     * The wrapped Response lets the caller check the status of the call request itself.
     */
    @POST
    @FormUrlEncoded
    Single<retrofit2.Response<ResponseBody>> initiateCall(
            @Url String url,
            @Field("from_phone") String fromPn,
            @Field("to_number") String toPn,
            @Field("business") String business
    );

    /**
     * A relative fixed path, resolved against the base URL the same way as getUserInfo.
     */
    @POST("api/v1/admin/shorturl/getFullUrl")
    @FormUrlEncoded
        // to get full url from short url
    Single<FullUrlResponse> getFullUrl(
            @Field("shortCode") String shortCode
    );

    @POST
    @FormUrlEncoded
    Single<retrofit2.Response<ResponseBody>> updateMessagingSettings(
            @Url String url,
            @Field("user_id") String userId,
            @Field("messaging_id") String messagingId,
            @Field("enable") boolean messagingEnabled,
            @Field("device_id") String deviceId,
            @Field("device_type") String deviceType
    );

    @GET
    Single<ApproveRejectAPIResponse> getApprovalStatus(
            @Url String url
    );

    @GET
    Single<StickyNotificationResponse> getStickyNotification(
            @Url String url,
            @Query("id") String id
    );

    /**
     * The events arrive already serialized into one string and are sent as a single form field.
     */
    @POST
    @FormUrlEncoded
    Single<retrofit2.Response<ResponseBody>> postAndroidEvents(
            @Url String url,
            @Field("android_events") String events
    );

    @GET
    Single<ResponseBody> getLeadDetails(
            @Url String url,
            @Query("leadId") String leadId
    );
}
