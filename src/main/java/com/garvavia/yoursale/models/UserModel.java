/*
 * Holds the user as Gson reads it: name, image, phone, account type, activation flag, agent code,
 * country and an optional nested block of company details. UserInformation is also used by
 * ComapnyModel, so its keys serve both types. The accessors only get and set.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, as login, register and profile return it and PrefManger keeps it. accountType
 * is "user", "agent" or "business"; active is 1 once the phone is activated.
 */
public class UserModel {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("user_img")
    @Expose
    private String userImg;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Compared as a plain string; nothing here limits it to the known values.
     */
    @SerializedName("account_type")
    @Expose
    private String accountType;
    /**
     * An int flag, not a boolean; it stays 0 when the key is missing, which reads as not
     * activated.
     */
    @SerializedName("active")
    @Expose
    private int active;
    /**
     * Stored as an int, so any leading zeros in the code are lost; 0 when absent.
     */
    @SerializedName("agent_code")
    @Expose
    private int agentCode;
    /**
     * Parsed with CountryModel's keys; null when the JSON lacks it.
     */
    @SerializedName("country")
    @Expose
    private CountryModel country;
    /**
     * Null when the JSON lacks it, so check before reading company fields.
     */
    @SerializedName("user_information")
    @Expose
    private UserInformation userInformation;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(int agentCode) {
        this.agentCode = agentCode;
    }

    public CountryModel getCountry() {
        return country;
    }

    public void setCountry(CountryModel country) {
        this.country = country;
    }

    public UserInformation getUserInformation() {
        return userInformation;
    }

    public void setUserInformation(UserInformation userInformation) {
        this.userInformation = userInformation;
    }

    /**
     * Company details of an agent or business account (null values for a plain user).
     */
    public static class UserInformation {

        /**
         * Each field here stays null when its key is missing from the nested object.
         */
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("company_name")
        @Expose
        private String companyName;
        @SerializedName("position")
        @Expose
        private String position;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * The key is "companyWebsite", as the register and profile forms send it.
         */
        @SerializedName("companyWebsite")
        @Expose
        private String companyWebsite;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCompanyWebsite() {
            return companyWebsite;
        }

        public void setCompanyWebsite(String companyWebsite) {
            this.companyWebsite = companyWebsite;
        }
    }
}
