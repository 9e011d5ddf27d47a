/*
 * Holds mutable app-wide settings for network timeouts, retries and a call timer, and supplies a
 * fixed list of service category names.
 */
package app.partner.util;

import java.util.ArrayList;

public class AppConfig {
    /**
     * Reading ApiUrls here forces that class to initialize first; the flag is true only when the
     * home-services base address contains "blackbox".
     */
    public static boolean blackboxEnabled = ApiUrls.secondaryBaseUrl.contains("blackbox");
    public static int connectTimeoutSeconds = 60;
    public static int retryCount = 1000;
    public static int readTimeoutSeconds = 60;
    public static int writeTimeoutSeconds = 60;
    public static int callTimerSeconds = 15;

    public static ArrayList<String> getServiceCategories() {
        // A new list is built on each call, so a caller may change it without affecting any other
        // caller.
        ArrayList<String> serviceCategories = new ArrayList<>();
        serviceCategories.add("Painting");
        serviceCategories.add("Cleaning");
        serviceCategories.add("Pest Control");
        serviceCategories.add("Electrician");
        serviceCategories.add("Plumbing");
        serviceCategories.add("Carpentry");
        serviceCategories.add("Packers & Movers");
        serviceCategories.add("Interior Design");
        serviceCategories.add("Home Sanitisation");
        serviceCategories.add("AC Repair & Service");
        serviceCategories.add("Appliance Repair & Service");
        return serviceCategories;
    }
}
