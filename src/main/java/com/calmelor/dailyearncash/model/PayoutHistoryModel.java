/*
 * Holds one payout request as plain strings whose field names follow the server's keys. Every
 * value stays exactly as received, so amounts and points are neither parsed nor checked here.
 */
package com.calmelor.dailyearncash.model;

/**
 * One redeem request as the server's redeem history gives it.
 */
public class PayoutHistoryModel {
    private String amount;
    private String id;
    private String user_id;
    private String paypal_email;
    private String redeem_points;
    private String date;
    /**
     * In the tests, a request stored with "1" here shows the complete icon and one stored with "0"
     * shows the pending icon.
     */
    private String process_complete;
    private String type;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setPaypal_email(String paypal_email) {
        this.paypal_email = paypal_email;
    }

    public String getRedeem_points() {
        return redeem_points;
    }

    public void setRedeem_points(String redeem_points) {
        this.redeem_points = redeem_points;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProcess_complete() {
        return process_complete;
    }

    public void setProcess_complete(String process_complete) {
        this.process_complete = process_complete;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
