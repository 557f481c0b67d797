/*
 * Holds the body of a search request. The constructors turn TimeFrame and Type values into their
 * enum names, use "NOW" when no time frame is given, and leave other missing values null; setters
 * then change single fields. JSON keys follow @SerializedName, so searchKeyword is sent as "q".
 * timezone and category lack @Expose, so a Gson instance set to require @Expose leaves them out of
 * the JSON.
 */
package com.kwad.models.test;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwad.models.Location;

import java.util.List;

public class SearchRequestWithCreator {
    /**
     * Holds Type.toString(), so Type.EVENTS becomes "EVENTS"; it stays null when a constructor
     * receives a null type.
     */
    @Expose
    private String type;
    @Expose
    @SerializedName("time_frame")
    private String time_frame;
    /**
     * Boxed Integer, but every constructor assigns it from an int, so after construction it is
     * never null.
     */
    @Expose
    private Integer limit;
    @Expose
    @SerializedName("q")
    private String searchKeyword;
    @Expose
    @SerializedName("offset")
    private int offset;
    @Expose
    private Location location;
    /**
     * Plain strings, not InviteStatus values; the field stays null when a constructor receives
     * null.
     */
    @Expose
    @SerializedName("invite_status")
    private List<String> invite_status;
    /**
     * No constructor sets this, so it is 0 until setCreator is called.
     */
    @Expose
    @SerializedName("is_creator")
    private int is_creator;
    @Expose
    @SerializedName("process_subsets")
    private int processSubsets; //1/0 true/false

    private String timezone;
    private String category;

    /**
     * Parameter order here is (invite_status, limit, location, offset, process_subsets, q,
     * time_frame, type). The third constructor takes similar types in another order, so swapped
     * limit and offset arguments still compile.
     */
    public SearchRequestWithCreator(List<String> invite_status, int limit, Location location, int offset, int process_subsets, String q, TimeFrame time_frame, Type type) {
        if (invite_status != null)
            this.invite_status = invite_status;
        this.limit = limit;
        if (location != null) this.location = location;
        this.offset = offset;
        this.processSubsets = process_subsets;
        this.searchKeyword = q;
        // A null time frame falls back to "NOW", so unlike type, time_frame is never null after
        // construction.
        if (time_frame != null) this.time_frame = time_frame.toString();
        else this.time_frame = TimeFrame.NOW.toString();
        if (type != null) this.type = type.toString();
    }

    /**
     * Same as the first constructor, but it also stores category, which no other constructor sets.
     */
    public SearchRequestWithCreator(List<String> invite_status, int limit, Location location, int offset, int process_subsets, String q, TimeFrame time_frame, Type type, String category) {
        if (invite_status != null)
            this.invite_status = invite_status;
        this.limit = limit;
        if (location != null) this.location = location;
        this.offset = offset;
        this.processSubsets = process_subsets;
        this.searchKeyword = q;
        if (time_frame != null) this.time_frame = time_frame.toString();
        else this.time_frame = TimeFrame.NOW.toString();
        if (type != null) this.type = type.toString();
        this.category = category;
    }

    /**
     * Takes type and time frame first and processSubsets last; it leaves category null and
     * is_creator 0.
     */
    public SearchRequestWithCreator(Type type, TimeFrame timeFrame, List<String> invite_status, Location location, int limit, String searchKeyword, int offset, int processSubsets) {
        if (type != null) this.type = type.toString();
        if (invite_status != null) this.invite_status = invite_status;
        if (location != null) this.location = location;

        if (timeFrame != null)
            this.time_frame = timeFrame.toString();
        else this.time_frame = TimeFrame.NOW.toString();

        this.limit = limit;
        this.searchKeyword = searchKeyword;
        this.offset = offset;
        this.processSubsets = processSubsets;
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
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

    public void setType(String type) {
        this.type = type;
    }

    public String getTimeFrame() {
        return time_frame;
    }

    /**
     * Accepts any string rather than a TimeFrame, so nothing checks the value against the enum
     * names.
     */
    public void setTimeFrame(String timeFrame) {
        this.time_frame = timeFrame;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<String> getInviteStatus() {
        return invite_status;
    }

    public void setInviteStatus(List<String> invite_status) {
        this.invite_status = invite_status;
    }

    /**
     * Returns the raw is_creator int, which is sent under the "is_creator" key.
     */
    public int getCreator() {
        return is_creator;
    }

    public void setCreator(int is_creator) {
        this.is_creator = is_creator;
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

    public enum Type {
        DEFAULT,
        EVENTS,
        PLACES,
        DEMO
    }

    public enum TimeFrame {
        NOW,
        LATER,
        WEEKEND,
        NEXTWEEK,
        ANY,
        DATE
    }

    public enum InviteStatus {
        YES,
        NO,
        MAYBE,
        NEW,
        NONE,
        IGNORE,
        ANY
    }
}
