/*
 * Plain mutable holder for one offer, with a getter and setter per field and no validation.
 * WSGetMinimob fills id, name, payout, appIconLink, appTitle, appId, appPreviewLink and
 * objectiveUrl from each accepted offer. The other four fields are not set by that parser, so they
 * stay null on the models it builds. Every value, payout included, is kept as the raw string from
 * the reply.
 */
package com.calmelor.dailyearncash.model;

public class MinimobModel {
    private String name;
    private String id;
    /**
     * Kept as text exactly as the server sent it, so any arithmetic on it has to parse it first.
     */
    private String payout;
    /**
     * A single string, whereas the reply carries targetedCountries as an array of objects with
     * countryCode entries. The parser filters on that array rather than storing it here.
     */
    private String targetedCountries;
    private String targetPlatform;
    private String appIconLink;
    private String appTitle;
    private String appId;
    private String appPreviewLink;
    /**
     * The link the offer opens, copied unchanged from the reply's objectiveUrl field.
     */
    private String objectiveUrl;
    private String incentivized;
    private String runningStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    public String getTargetedCountries() {
        return targetedCountries;
    }

    public void setTargetedCountries(String targetedCountries) {
        this.targetedCountries = targetedCountries;
    }

    public String getTargetPlatform() {
        return targetPlatform;
    }

    public void setTargetPlatform(String targetPlatform) {
        this.targetPlatform = targetPlatform;
    }

    public String getAppIconLink() {
        return appIconLink;
    }

    public void setAppIconLink(String appIconLink) {
        this.appIconLink = appIconLink;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPreviewLink() {
        return appPreviewLink;
    }

    public void setAppPreviewLink(String appPreviewLink) {
        this.appPreviewLink = appPreviewLink;
    }

    public String getIncentivized() {
        return incentivized;
    }

    public void setIncentivized(String incentivized) {
        this.incentivized = incentivized;
    }

    public String getObjectiveUrl() {
        return objectiveUrl;
    }

    public void setObjectiveUrl(String objectiveUrl) {
        this.objectiveUrl = objectiveUrl;
    }

    public String getRunningStatus() {
        return runningStatus;
    }

    public void setRunningStatus(String runningStatus) {
        this.runningStatus = runningStatus;
    }
}
