package app.partner.util;

import com.selrezo.partner.app.AppController;

/**
 * All fields are computed once when the class loads, so the base URLs must be set before first use
 * and later changes are not seen.
 */
public class ApiUrls {
    public static final String assetUrl;
    public static final String avgRatingUrl;
    /**
     * The four device and app URLs are built on this base.
     */
    public static final String baseUrl = AppController.instance.authUrl;
    public static final String checkExistingAppUrl;
    public static final String claimLeadOfferUrl;
    public static final String deviceInfoMessagingUrl;
    public static final String deviceInfoUnsecureUrl;
    public static final String jobsUrl;
    public static final String legalMyLeadsUrl;
    public static final String legalNewJobsUrl;
    public static final String newJobsUrl;
    public static final String registerDeviceUrl;
    public static final String rejectLeadOfferUrl;
    /**
     * Every vendor, partner, job and asset URL is built on this base.
     */
    public static final String secondaryBaseUrl = AppController.instance.homeServicesUrl;
    public static final String splitLineItemUrl;
    public static final String upsertPartnerReferenceUrl;
    public static final String validateUrl;
    public static final String vendorCompanyUrl;
    public static final String vendorProfileUrl;
    public static final String weeklyMetricsUrl;

    static {
        // Paths are appended with no separator, so each base must end with a slash; a base of "x/"
        // gives "x/api/v1/app/check-existing".
        StringBuilder sb = new StringBuilder();
        String str = baseUrl;
        sb.append(str);
        sb.append("api/v1/device_info/android/messaging/partner");
        deviceInfoMessagingUrl = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str);
        sb2.append("api/v2/device_info/android/messaging/unsecure");
        deviceInfoUnsecureUrl = sb2.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(str);
        sb3.append("api/v2/device_info/android/register");
        registerDeviceUrl = sb3.toString();
        StringBuilder sb4 = new StringBuilder();
        sb4.append(str);
        sb4.append("api/v1/app/check-existing");
        checkExistingAppUrl = sb4.toString();
        StringBuilder sb5 = new StringBuilder();
        String str2 = secondaryBaseUrl;
        sb5.append(str2);
        // A trailing slash here means callers append an ID or further path segment.
        sb5.append("v1/vendor/get/profile/");
        vendorProfileUrl = sb5.toString();
        StringBuilder sb6 = new StringBuilder();
        sb6.append(str2);
        sb6.append("v1/vendor/company/");
        vendorCompanyUrl = sb6.toString();
        StringBuilder sb7 = new StringBuilder();
        sb7.append(str2);
        sb7.append("api/v1/partner/new/jobs/");
        newJobsUrl = sb7.toString();
        StringBuilder sb8 = new StringBuilder();
        sb8.append(str2);
        sb8.append("api/v1/partner/jobs/");
        jobsUrl = sb8.toString();
        StringBuilder sb9 = new StringBuilder();
        sb9.append(str2);
        sb9.append("api/v1/partner/validate");
        validateUrl = sb9.toString();
        StringBuilder sb10 = new StringBuilder();
        sb10.append(str2);
        sb10.append("api/v1/partner/leadOffer/reject");
        rejectLeadOfferUrl = sb10.toString();
        StringBuilder sb11 = new StringBuilder();
        sb11.append(str2);
        sb11.append("api/v1/partner/leadOffer/claim");
        claimLeadOfferUrl = sb11.toString();
        StringBuilder sb12 = new StringBuilder();
        sb12.append(str2);
        sb12.append("api/v1/pnm/lineitem/relocation/lineitem/split");
        splitLineItemUrl = sb12.toString();
        StringBuilder sb13 = new StringBuilder();
        sb13.append(str2);
        sb13.append("api/v1/partner/legal/new/jobs/");
        legalNewJobsUrl = sb13.toString();
        StringBuilder sb14 = new StringBuilder();
        sb14.append(str2);
        sb14.append("api/v1/partner/legal/my-leads/");
        legalMyLeadsUrl = sb14.toString();
        StringBuilder sb15 = new StringBuilder();
        sb15.append(str2);
        sb15.append("api/v1/checkpoint/asset/");
        assetUrl = sb15.toString();
        StringBuilder sb16 = new StringBuilder();
        sb16.append(str2);
        sb16.append("api/v1/partner/upsert/partnerReference/");
        upsertPartnerReferenceUrl = sb16.toString();
        StringBuilder sb17 = new StringBuilder();
        sb17.append(str2);
        sb17.append("api/v1/partner/weeklyMetrics");
        weeklyMetricsUrl = sb17.toString();
        StringBuilder sb18 = new StringBuilder();
        sb18.append(str2);
        // Ends in "?id=" so callers append only the id value; a path segment added here would
        // break the query.
        sb18.append("api/v1/partner/avg-rating?id=");
        avgRatingUrl = sb18.toString();
    }

    // The names callers use. They are declared after the static block, so they read its values.
    public static final String JOBS_URL = jobsUrl;
    public static final String NEW_JOBS_URL = newJobsUrl;
    public static final String LEGAL_MY_LEADS_URL = legalMyLeadsUrl;
    public static final String LEGAL_NEW_JOBS_URL = legalNewJobsUrl;
    public static final String VALIDATE_URL = validateUrl;
    public static final String SPLIT_LINE_ITEM_URL = splitLineItemUrl;

    public static String getAvgRatingUrl() {
        return avgRatingUrl;
    }

    public static String getRegisterDeviceUrl() {
        return registerDeviceUrl;
    }

    public static String getDeviceInfoMessagingUrl() {
        return deviceInfoMessagingUrl;
    }

    public static String getRegisterMessagingUrl() {
        return deviceInfoUnsecureUrl;
    }
}
