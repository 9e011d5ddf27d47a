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

import g.a.k_2;

import j.a0;
import j.h0;
import j.j0;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.b0;
import m.j0.c;
import m.j0.d_2;
import m.j0.e_2;
import m.j0.f_2;
import m.j0.l_2;
import m.j0.o;
import m.j0.q;
import m.j0.r;
import m.j0.t;
import m.j0.y;

/**
 * Endpoint declarations. Methods taking a url argument get their full target from the caller. The
 * rest carry a fixed path in their annotation.
 */
public interface ApiService {

    @f_2
    k_2<j0> fetchRaw(
            @m.j0.y String url
    );

    @e_2
    @o
    k_2<b0<j0>> postFormFields(
            @m.j0.y String url,
            @d_2 Map<String, String> fields
    );

    @l_2
    @o
    k_2<b0<j0>> uploadFile(
            @m.j0.y String url,
            @q a0.c file,
            @r Map<String, h0> params
    );


    @o
    k_2<ShareContactResponse> shareContacts(
            @m.j0.y String url,
            @m.j0.a List<ContactsBody> postDatas
    );

    @f_2
    k_2<Response> fetchDeepLink(
            @m.j0.y String url,
            @t("phone") String phone,
            @t("deepLink") String deepLink
    );


    /**
     * The field keys are the short names ui, ti, bk, tp and pl, matching the parameter names one
     * to one.
     */
    @o
    @e_2
    k_2<b0<j0>> postTrackingEvent(
            @m.j0.y String url,
            @c("ui") String ui,
            @c("ti") String ti,
            @c("bk") String bk,
            @c("tp") String tp,
            @c("pl") String pl
    );


    @f_2
    k_2<j0> fetchPhoneStatus(
            @m.j0.y String url,
            @t("phone") String phone
    );


    /**
     * This sends the same field keys as updateMessagingSettings, so only the url passed by the
     * caller tells the two apart.
     */
    @o
    @e_2
    k_2<b0<j0>> setMessagingEnabled(
            @m.j0.y String url,
            @c("user_id") String userId,
            @c("messaging_id") String messagingId,
            @c("enable") boolean messagingEnabled,
            @c("device_id") String deviceId,
            @c("device_type") String deviceType
    );

    /**
     * Argument names differ from the sent keys: servicesId goes as services, businessContact as
     * phone, and cityId as city.
     */
    @m.j0.o("/api/v1/partner/account/register")
    @e_2
    k_2<Response> registerAccount(
            @c("name") String name,
            @c("email") String email,
            @c("services") String servicesId,
            @c("phone") String businessContact,
            @c("city") String cityId

    );

    /**
     * partnerNumber is sent under partnerPhone. isInspection is a boxed Boolean, so callers may
     * pass null.
     */
    @o("/api/v1/partner/account/otp/send")
    @e_2
        // to send otp to user
    k_2<OTPResponse> sendOtp(
            @c("phone") String phoneNumber,
            @c("type") String type,
            @c("otpType") String otpType,
            @c("service") String service,
            @c("isInspection") Boolean isInspection,
            @c("partnerPhone") String partnerNumber
    );

    /**
     * Every argument after url is keyed on its own, and businessContact is sent as
     * supervisorPhone.
     */
    @o
    k_2<b0<j0>> assignSupervisor(
            @m.j0.y String url,
            @t("partnerId") String partnerId,
            @t("leadId") String leadId,
            @t("isSupervisor") Boolean isSupervisor,
            @t("userId") String userId,
            @t("supervisorPhone") String businessContact,
            @t("servicingDate") String servicingDate
    );

    /**
     * This path and the getFullUrl path lack the leading slash that the other fixed paths have.
     */
    @f_2("api/v3/user/info")
    k_2<UserInfoResponse> getUserInfo();


    @o("/api/v1/partner/account/otp/validate")
    @e_2
    k_2<VerifyOTPResponse> verifyOtp(
            @c("phone") String phoneNumber,
            @c("otp") String otp,
            @c("type") String type,
            @c("otpType") String otpType

    );

    /**
     * postData is declared as a HashMap, not a Map, so callers must pass that concrete type.
     */
    @m.j0.o
    k_2<ApproveRejectAPIResponse> submitApproval(
            @y String url,
            @m.j0.a HashMap<String, String> postData
    );

    @f_2
    k_2<ProfileResponse> getProfile(
            @y String url,
            @t("isSupervisor") boolean isSupervisor
    );

    @f_2
    k_2<AccountDetailsResponse> getAccountDetails(
            @y String url
    );

    @m.j0.o
    k_2<j0> postJsonBody(
            @m.j0.y String url,
            @m.j0.a Map<String, Object> body
    );

    /**
     * fromDt is sent as startDate and toDt as endDate. Both are plain strings, so their format is
     * up to the caller.
     */
    @f_2
    k_2<j0> getLeads(
            @y String url,
            @t("leadId") String leadId,
            @t("partnerId") String partnerId,
            @t("startDate") String fromDt,
            @t("endDate") String toDt,
            @t("jobStatus") String jobStatus,
            @t("order") String order,
            @t("isSupervisor") boolean isSupervisor
    );


    /**
     * fromPn is sent as from_phone and toPn as to_number.
     */
    @m.j0.o
    @e_2
    k_2<b0<j0>> initiateCall(
            @m.j0.y String url,
            @c("from_phone") String fromPn,
            @c("to_number") String toPn,
            @c("business") String business
    );

    @m.j0.o("api/v1/admin/shorturl/getFullUrl")
    @e_2
        // to get full url from short url
    k_2<FullUrlResponse> getFullUrl(
            @c("shortCode") String shortCode
    );

    @m.j0.o
    @e_2
    k_2<b0<j0>> updateMessagingSettings(
            @m.j0.y String url,
            @c("user_id") String userId,
            @c("messaging_id") String messagingId,
            @c("enable") boolean messagingEnabled,
            @c("device_id") String deviceId,
            @c("device_type") String deviceType
    );

    @f_2
    k_2<ApproveRejectAPIResponse> getApprovalStatus(
            @y String url
    );

    @f_2
    k_2<StickyNotificationResponse> getStickyNotification(
            @m.j0.y String url,
            @t("id") String id
    );

    @m.j0.o
    @e_2
    k_2<b0<j0>> postAndroidEvents(
            @m.j0.y String url,
            @c("android_events") String events
    );

    @f_2
    k_2<j0> getLeadDetails(
            @y String url,
            @t("leadId") String leadId
    );
}
