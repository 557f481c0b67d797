package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchRequest {

    @Expose
    private String type;
    @Expose
    @SerializedName("invite_status")
    private List<String> invite_status;
    /**
     * This is boxed, yet every constructor assigns it from an int, so it is never null after
     * construction.
     */
    @Expose
    private Integer limit;
    @Expose
    @SerializedName("time_frame")
    private String time_frame;
    @Expose
    private Location location;
    @Expose
    @SerializedName("q")
    private String searchKeyword;
    /**
     * offset and processSubsets are primitives, so they are always written, as 0 when never set.
     */
    @Expose
    @SerializedName("offset")
    private int offset;
    @Expose
    @SerializedName("process_subsets")
    private int processSubsets;
    private String date;
    private String category;
    private String timezone;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public enum Type {
        DEFAULT, EVENTS, PLACES, DEMO
    }

    public enum TimeFrame {
        NOW, LATER, WEEKEND, NEXTWEEK, ANY, DATE
    }

    public enum InviteStatus {
        // status as part of response
        YES, NO, MAYBE, NEW, NONE, IGNORE, ANY
    }

    /**
     * constructor to initialize the search request object
     *
     * @param type is Type of search request
     * @param timeFrame is of time frame
     * @param invite_status is of invite status
     * @param location location of user
     * @param limit limit
     * @param searchKeyword search keyword;
     * @param offset offset
     * @param processSubsets processSubsets
     */
    @SuppressWarnings("unused")
    public SearchRequest(Type type, TimeFrame timeFrame, List<String> invite_status,
            Location location, int limit, String searchKeyword, int offset,
            int processSubsets) {
        // A null type leaves type null, and Gson then omits it by default instead of sending a
        // value.
        if (type != null) {
            this.type = type.toString();
        }

        if (invite_status != null) {
            this.invite_status = invite_status;

        }
        if (location != null) {
            this.location = location;

        }
        // A null timeFrame falls back to NOW, so time_frame is never null after construction.
        if (null != timeFrame) {
            this.time_frame = timeFrame.toString();
        } else {
            this.time_frame = TimeFrame.NOW.toString();
        }
        this.limit = limit;
        this.searchKeyword = searchKeyword;
        this.offset = offset;
        this.processSubsets = processSubsets;
    }

    /**
     * constructor to initialize the search request object
     *
     * @param invite_status is of invite status
     * @param limit limit
     * @param location location of user
     * @param offset offset
     * @param processSubsets processSubsets
     * @param searchKeyword search keyword
     * @param timeFrame is of time frame
     * @param type is Type of search request
     */
    @SuppressWarnings("unused")
    public SearchRequest(List<String> invite_status, int limit, Location location,
            int offset, int processSubsets, String searchKeyword, TimeFrame timeFrame,
            Type type) {
        // Sets the same fields with the same defaults as the constructor above, but the arguments
        // are reordered. offset and processSubsets are adjacent ints in both, so swapping them
        // still compiles.
        if (invite_status != null) {
            this.invite_status = invite_status;
        }
        this.limit = limit;
        if (location != null) {
            this.location = location;
        }
        this.offset = offset;
        this.processSubsets = processSubsets;
        this.searchKeyword = searchKeyword;
        if (timeFrame != null) {
            this.time_frame = timeFrame.toString();
        } else {
            this.time_frame = TimeFrame.NOW.toString();
        }
        if (type != null) {
            this.type = type.toString();
        }
    }

    /**
     * constructor to initialize the search request object
     *
     * @param invite_status is of invite status
     * @param limit limit
     * @param location location of user
     * @param offset offset
     * @param processSubsets processSubsets
     * @param q search keyword
     * @param timeFrame is of time frame
     * @param type is Type of search request
     * @param category category
     */
    @SuppressWarnings("unused")
    public SearchRequest(List<String> invite_status, int limit, Location location, int offset,
            int processSubsets, String q, TimeFrame timeFrame, Type type, String category) {
        // Adds category on top of the constructor above. category is not @Expose, so whether it
        // reaches the JSON depends on how Gson is set up.
        if (invite_status != null) {
            this.invite_status = invite_status;
        }
        this.limit = limit;
        if (location != null) {
            this.location = location;
        }
        this.offset = offset;
        this.processSubsets = processSubsets;
        this.searchKeyword = q;
        if (timeFrame != null) {
            this.time_frame = timeFrame.toString();
        } else {
            this.time_frame = TimeFrame.NOW.toString();
        }
        if (type != null) {
            this.type = type.toString();
        }
        this.category = category;
    }


    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }


    public String getSearchKeyword() {
        return searchKeyword;
    }


    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    /**
     * Takes any string, so values outside Type can be sent.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getTimeFrame() {
        return time_frame;
    }

    /**
     * Method to set time frame of search
     *
     * @param time_frame is of time frame
     */
    @SuppressWarnings("unused")
    public void setTimeFrame(String time_frame) {
        // Takes any string, not only TimeFrame names, and may set null, which the constructors
        // never leave.
        this.time_frame = time_frame;
    }

    /**
     * Method to get location of user
     *
     * @return location object
     */
    @SuppressWarnings("unused")
    public Location getLocation() {
        return location;
    }

    /**
     * Method to set location of user
     *
     * @param location Location coordinates of user
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Method to get invite status
     *
     * @return List of invite status
     */
    @SuppressWarnings("unused")
    public List<String> getInviteStatus() {
        // Returns the held list, not a copy, so changing it changes the request.
        return invite_status;
    }

    public void setInviteStatus(List<String> invite_status) {
        this.invite_status = invite_status;
    }

    public int getProcessSubsets() {
        return processSubsets;
    }

    public void setProcessSubsets(int processSubsets) {
        this.processSubsets = processSubsets;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

}
