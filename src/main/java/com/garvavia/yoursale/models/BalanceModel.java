/*
 * Gson-bound balance summary: currency, user and agent balances, advert and user counts, and a
 * list of report entries. Integer fields read as 0 when their key is absent from the JSON.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BalanceModel {

    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * Both balances are ints, so Gson rejects a fractional amount in the JSON with an exception
     * rather than rounding it.
     */
    @SerializedName("balance")
    @Expose
    private int balance;
    @SerializedName("agent_balance")
    @Expose
    private int agentBalance;
    @SerializedName("adv_count")
    @Expose
    private int advCount;
    @SerializedName("number_of_users")
    @Expose
    private int numberOfUsers;
    @SerializedName("reports")
    @Expose
    private List<ReportModel> reports = null;

    public List<ReportModel> getReports() {
        return reports;
    }

    public void setReports(List<ReportModel> reports) {
        this.reports = reports;
    }

    public int getNumberOfUsers() {
        return numberOfUsers;
    }

    public void setNumberOfUsers(int numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getAgentBalance() {
        return agentBalance;
    }

    public void setAgentBalance(int agentBalance) {
        this.agentBalance = agentBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getAdvCount() {
        return advCount;
    }

    public void setAdvCount(int advCount) {
        this.advCount = advCount;
    }
}
