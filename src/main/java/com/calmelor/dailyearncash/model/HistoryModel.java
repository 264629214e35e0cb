/*
 * Maps one row of the history table through ORMLite annotations: a generated integer id plus a
 * name, an amount and a date, all three kept as plain strings.
 */
package com.calmelor.dailyearncash.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One entry of the reward history, stored in the local database.
 */
@DatabaseTable(tableName = "history")
public class HistoryModel {
    /**
     * The database assigns this id when the row is created, and getAll sorts on it, so a lower id
     * means an older entry.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String amount;
    @DatabaseField
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
