/*
 * Shared strings for the web service classes: the base URL every request starts with, and the keys
 * used to build query strings and read JSON replies. Requests append an action name such as
 * userdetail directly after BASE_URL, then join further parameters with '&'. Several field names
 * differ from their values; for example, daily_attendence maps to "dailyAttendence" and
 * appInstallCount to "app_install_count". Code must therefore use the constant, not guess the key
 * from the field name.
 */
package com.calmelor.dailyearncash.webservices;

public class WSConstants {

    public static final int CONNECTION_TIMEOUT = 60;
    /**
     * Ends in action=, so callers append the action name first and every later parameter with a
     * leading '&', as in BASE_URL + "userdetail" + "&email=...".
     */
    public static final String BASE_URL = " http://api.server.example/webservice.php?action=";

    /**
     * Top-level reply keys: settings holds success and message, and data holds the payload, which
     * the parsers read only when success is "1".
     */
    public static final String settings = "settings";
    public static final String data = "data";

    public static final String paymentType = "paymentType";

    public static final String success = "success";
    public static final String message = "message";
    /**
     * Keys of each redeem history entry, all read with getString by WSGetPaymentHistory.
     */
    public static final String process_complete = "process_complete";
    public static final String date = "date";
    public static final String redeem_points = "redeem_points";
    public static final String paypal_email = "paypal_email";
    public static final String user_id = "user_id";
    /**
     * user_id is the key read from history replies, while userId is the parameter name
     * WSRequestPayout sends.
     */
    public static final String userId = "userId";
    public static final String amount = "amount";
    public static final String id = "id";
    public static final String email = "email";
    public static final String payment_id = "payment_id";

    /**
     * Offer fields read by WSGetMinimob from each element of offers. countryCode is read from the
     * elements of targetedCountries, and nextPageUrl from the top level.
     */
    public static final String name = "name";
    public static final String payout = "payout";
    public static final String incentivized = "incentivized";
    public static final String runningStatus = "runningStatus";
    public static final String objectiveUrl = "objectiveUrl";
    public static final String appPreviewLink = "appPreviewLink";
    public static final String appId = "appId";
    public static final String appTitle = "appTitle";
    public static final String appIconLink = "appIconLink";
    public static final String targetPlatform = "targetPlatform";
    public static final String targetedCountries = "targetedCountries";
    public static final String countryCode = "countryCode";
    public static final String pageSize = "pageSize";
    public static final String pageCount = "pageCount";
    public static final String nextPageUrl = "nextPageUrl";
    public static final String offers = "offers";

    public static final String appnext_ad_date = "appnext_ad_date";

    public static final String appInstallCount = "app_install_count";

    public static final String current_server_date = "current_server_date";

    /**
     * Read from the data object of the registerappdetails reply.
     */
    public static final String app_version = "app_version";

    /**
     * Parameter names sent with the adduser request by WSUpdateUserData. deviceId and referralCode
     * are also sent by other requests.
     */
    public static final String deviceId = "deviceId";
    public static final String referralCode = "referralCode";
    public static final String daily_attendence = "dailyAttendence";
    public static final String lastDailyCheckin = "lastDailyCheckin";
    public static final String totalBalance = "totalBalance";
    public static final String fyberBalance = "fyberBalance";
    public static final String tapjoyBalance = "tapjoyBalance";
    public static final String minimobBalance = "minimobBalance";
    public static final String invitationCodeUsed = "invitationCodeUsed";
    public static final String invitePointsSignup = "invitePointsSignup";
    public static final String invitationCodeEarned = "invitationCodeEarned";
    public static final String invitedUserAwarded = "invitedUserAwarded";
    public static final String app_install_bonus = "appInstallBonus";
    public static final String appWallInstalled = "appWallInstalled";
    public static final String withdrawed_points = "withdrawedPoints";

    public static final String revenue = "revenue";
}
