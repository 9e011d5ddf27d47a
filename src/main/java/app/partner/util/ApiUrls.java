/*
 * Builds the fixed endpoint addresses the app calls by appending paths to two base addresses read
 * from the application object when the class is first used. Device-registration, messaging and
 * app-check endpoints hang off the auth base, while vendor, job, lead, line-item, asset, metric
 * and rating endpoints hang off the home-services base. Static initialization runs in textual
 * order, so both base fields are set before the static block reads them. The upper-case aliases
 * and the getters only hand out the values that block built.
 */
package app.partner.util;

import com.selrezo.partner.app.AppController;

public class ApiUrls {
    public static final String assetUrl;
    public static final String avgRatingUrl;
    /**
     * Read once during class initialization, so AppController.instance must already exist; if it
     * is null, initialization throws and every later use of this class fails.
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
    public static final String secondaryBaseUrl = AppController.instance.homeServicesUrl;
    public static final String splitLineItemUrl;
    public static final String upsertPartnerReferenceUrl;
    public static final String validateUrl;
    public static final String vendorCompanyUrl;
    public static final String vendorProfileUrl;
    public static final String weeklyMetricsUrl;

    static {
        // Paths are appended with no separator, so each base address must already end with "/" for
        // the result to be a valid path.
        deviceInfoMessagingUrl = baseUrl + "api/v1/device_info/android/messaging/partner";
        deviceInfoUnsecureUrl = baseUrl + "api/v2/device_info/android/messaging/unsecure";
        registerDeviceUrl = baseUrl + "api/v2/device_info/android/register";
        checkExistingAppUrl = baseUrl + "api/v1/app/check-existing";
        vendorProfileUrl = secondaryBaseUrl + "v1/vendor/get/profile/";
        vendorCompanyUrl = secondaryBaseUrl + "v1/vendor/company/";
        newJobsUrl = secondaryBaseUrl + "api/v1/partner/new/jobs/";
        jobsUrl = secondaryBaseUrl + "api/v1/partner/jobs/";
        validateUrl = secondaryBaseUrl + "api/v1/partner/validate";
        rejectLeadOfferUrl = secondaryBaseUrl + "api/v1/partner/leadOffer/reject";
        claimLeadOfferUrl = secondaryBaseUrl + "api/v1/partner/leadOffer/claim";
        splitLineItemUrl = secondaryBaseUrl + "api/v1/pnm/lineitem/relocation/lineitem/split";
        legalNewJobsUrl = secondaryBaseUrl + "api/v1/partner/legal/new/jobs/";
        legalMyLeadsUrl = secondaryBaseUrl + "api/v1/partner/legal/my-leads/";
        assetUrl = secondaryBaseUrl + "api/v1/checkpoint/asset/";
        upsertPartnerReferenceUrl = secondaryBaseUrl + "api/v1/partner/upsert/partnerReference/";
        weeklyMetricsUrl = secondaryBaseUrl + "api/v1/partner/weeklyMetrics";
        // Ends with "?id=", so callers must append the id value themselves to get a complete
        // query.
        avgRatingUrl = secondaryBaseUrl + "api/v1/partner/avg-rating?id=";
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

    /**
     * Despite its name, this returns deviceInfoUnsecureUrl, the v2 unsecure messaging endpoint.
     */
    public static String getRegisterMessagingUrl() {
        return deviceInfoUnsecureUrl;
    }
}
