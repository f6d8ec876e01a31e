/*
 * Holds one page of a paged answer: the page's data, of whatever type T the caller names, and a
 * nested block with the current and last page numbers, both read by Gson.
 */
package com.garvavia.yoursale.models.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a paged answer: data plus "pagnation" (spelled so).
 */
public class PaginationResponse<T> {

    /**
     * The payload for this page; its type comes from the type argument that Gson is given when
     * parsing.
     */
    @SerializedName("data")
    @Expose
    private T data;
    /**
     * Null if the answer has no pagnation key, so check it before reading the page numbers.
     */
    @SerializedName("pagnation")
    @Expose
    private Pagnation pagnation;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Pagnation getPagnation() {
        return pagnation;
    }

    public void setPagnation(Pagnation pagnation) {
        this.pagnation = pagnation;
    }

    /**
     * Where this page stands: its number and the number of the last page.
     */
    public static class Pagnation {

        @SerializedName("current_page")
        @Expose
        private int currentPage;
        /**
         * Compare this with currentPage: with current 2 and last 5 there are more pages to fetch,
         * and when the two are equal this is the last page.
         */
        @SerializedName("last_page")
        @Expose
        private int lastPage;

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getLastPage() {
            return lastPage;
        }

        public void setLastPage(int lastPage) {
            this.lastPage = lastPage;
        }
    }
}
