/*
 * Builds endpoint URLs by adding a path to a service or tracker base URL at each call. All three
 * ad request getters return the same adRequest URL.
 */
package com.galrovel.android.sdk.zplayad.api;

public class Endpoints {
    public static final class Urls {
        /**
         * Both bases are public, static and not final, and the getters join strings at each call,
         * so changing a base here changes every URL built from it afterwards.
         */
        public static String serviceUrl = "https://service.gamma-ws.example/ad/ssp/1.0/";
        public static String trackerUrl = "https://tracker.gamma-ws.example/ad/ssp/1.0/";

        public static String getInitUrl() {
            return serviceUrl + "init";
        }

        public static String getAdRequestUrl() {
            return serviceUrl + "adRequest";
        }

        public static String getAdRequestBackupUrl() {
            return serviceUrl + "adRequest";
        }

        public static String getAdRequestSecondaryUrl() {
            return serviceUrl + "adRequest";
        }

        public static String getReportUrl() {
            return trackerUrl + "report";
        }
    }
}
