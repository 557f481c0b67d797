/*
 * Holds the shared string keys and int codes that other classes pass between screens and match
 * against. These cover event actions, notification type names, extra keys, invite request and
 * response markers, request and result codes, and edit section names. Every member is static and
 * the class has no methods, so it only fixes values. Callers compare these strings by exact text
 * and these ints by number, so changing a value changes what every sender and receiver agree on.
 * Several string members are not final and can be reassigned while the program runs, and every
 * reader then sees the new value.
 */
package com.kwad;

public class Constants
{
    /**
     * Action values are matched as exact, case-sensitive text, so renaming a value breaks any
     * comparison against the old text.
     */
    public static final String ACTION_EVENT1 = "EVENT1";
    public static final String ACTION_EVENT2 = "EVENT2";
    public static final String ACTION_EVENT3 = "EVENT3";
    public static final String ACTION_VIEW = "VIEW";
    public static final String ACTION_RATE_NOW = "RATE_NOW";
    public static final String ACTION_REMIND_ME_LATER = "REMIND_ME_LATER";
    public static final String ACTION_NEVER = "NEVER";
    public static final String ACTION_IGNORE = "IGNORE";
    public static final String SECRET_KEY = "PLACEHOLDER_KEY_";

    /**
     * Each value's own spelling is part of the match, whether it is lowercase with underscores or
     * dotted, and not the constant's name.
     */
    public static final String ACTION_FINISH_ACTIVITY = "finish_kwad_activity";
    public static final String ACTION_EDIT_EVENT_NEW = "com.kwad.action.editevent.new";
    public static final String ACTION_EDIT_PLACE_NEW = "com.kwad.action.editplace.new";
    public static final String ACTION_FORCE_UPDATE_FEED = "action_force_update_feed";
    public static final String IS_FROM_NOTIFICATION ="isFromNotification";

    /**
     * Each notification type value equals the part of its constant's name after
     * NOTIFICATION_TYPE_. For example, NOTIFICATION_TYPE_EDIT_EVENT holds "EDIT_EVENT", so the
     * name shows the exact text being compared.
     */
    public static final String NOTIFICATION_TYPE_VALIDATE_EMAIL = "VALIDATE_EMAIL";
    public static final String NOTIFICATION_TYPE_EVENT_INVITE = "EVENT_INVITE";
    public static final String NOTIFICATION_TYPE_UNIVERSITY_INVITE = "UNIVERSITY_INVITE";
    public static final String NOTIFICATION_TYPE_UNIVERSITY_ASU_INVITE = "UNIVERSITY_ASU_INVITE";
    public static final String NOTIFICATION_TYPE_FRIEND_REQUEST = "FRIEND_REQUEST";
    public static final String NOTIFICATION_TYPE_ACCEPT_FRIEND_REQUEST = "ACCEPT_FRIEND_REQUEST";
    public static final String NOTIFICATION_TYPE_EVENT_REMINDER = "EVENT_REMINDER";
    public static final String NOTIFICATION_TYPE_RATE_APP = "RATE_APP";
    public static final String NOTIFICATION_TYPE_COMMENT_NOTIFICATION = "COMMENT_NOTIFICATION";
    public static final String NOTIFICATION_TYPE_PLACE_INVITE = "PLACE_INVITE";
    public static final String NOTIFICATION_TYPE_EVENT_ELASTICITY = "EVENT_ELASTICITY";
    public static final String NOTIFICATION_TYPE_TOP_3_WEEKEND_ELASTICITY = "TOP_3_WEEKEND_ELASTICITY";
    public static final String NOTIFICATION_TYPE_SUGGEST_FRIEND_ELASTICITY = "SUGGEST_FRIEND_ELASTICITY";
    public static final String NOTIFICATION_TYPE_EDIT_EVENT = "EDIT_EVENT";
    public static final String NOTIFICATION_TYPE_EDIT_PLACE = "EDIT_PLACE";

    /**
     * KEY_SELECTED_SOCIAL_CHANNEL and KEY_SHOW_SPLASH_SCREEN_AT_STARTUP are not final, unlike
     * their neighbours. Any code that assigns them changes the key for every later reader.
     */
    public static String KEY_SELECTED_SOCIAL_CHANNEL = "key_selected_social_channel";
    public static final String KEY_FRIENDS_LIST_INVITE_MODE = "invite_mode";
    public static final String KEY_REGISTRATION_TYPE = "key_registration_type";
    public static final String KEY_SOCIAL_NETWORK_ID = "key_social_network_id";
    public static String KEY_SHOW_SPLASH_SCREEN_AT_STARTUP = "key_show_splash_screen_at_startup";
    public static final String KEY_REPORT_MODE = "key_is_report_mode";

    /**
     * Request type and response status strings are compared as exact text, so their case must be
     * kept exactly as written.
     */
    public static final String REQUEST_TYPE_EMAIL = "EMAIl";
    public static final String REQUEST_TYPE_SMS = "SMS";
    public static final String RESPONSE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_ALREADY_SENT = "INVITATION_ALREADY_SENT";
    public static final String RESPONSE_USER_EXIT = "USER_ALREADY_EXISTS";
    public static final String RESPONSE_FAILURE = "INVITATION_ALREADY_SENT";

    /**
     * The members from here to FROM_WHICH_ACTIVITY are mostly non-final, so each is read at its
     * point of use and may differ from the literal shown if reassigned elsewhere.
     */
    public static String ALREADY_IN_GROUP = "GROUP_FRIENDS";
    public static final String EVENT_INVITE_MESSAGE_CONTENT = "key_event_invite_message_content";

    public static String KEY_MESSAGE_CONTENT = "key_message_content";
    public static String KEY_EVENT_PLACE_ID = "key_event_place_id";
    public static String KEY_TITLE = "key_title";
    public static String KEY_EVENT_PLACE = "key_event_place";
    public static String KEY_EVENT_PLACE_DESCRIPTION = "key_event_place_description";
    public static String KEY_EVENTS_LISTING = "key_events_listing";
    public static String KEY_COMMENTS_LIST = "key_comments_list";
    public static String KEY_PREVIEW_FROM ="key_preview_from";
    public static String PREVIEW_FROM_COMMENTS = "comments";
    public static String KEY_ASSETID = "key_asset_id";
    /**
     * KEY_EVENT_YN is a String holding the text "false", not a boolean, so comparing it against a
     * boolean needs a conversion.
     */
    public static String KEY_EVENT_YN = "false";
    public static final String IS_MORE_COMMENTS = "more_comments";
    public static String FROM_WHICH_ACTIVITY = "FROM_WHERE";

    /**
     * Request and result codes lie between 1000 and 1011. A result handler matches on the number
     * alone, never on the constant's name.
     */
    public static final int REQUEST_CODE_SELECT_INVITEES = 1004;

    public static final int KEY_WHATS_BUMPIN_OPTION_REQUEST = 1000;
    public static final int KEY_WHATS_BUMPIN_OPTION_RESPONSE_CLOSE_ACTIVITY = 1001;
    public static final int KEY_WHATS_BUMPIN_OPTION_RESPONSE_SEARCH_NEAR_ME = 1002;
    public static final int KEY_WHATS_BUMPIN_OPTION_RESPONSE_SEARCH_SOMEWHERE_ELSE = 1003;
    public static final int KEY_WHATS_BUMPIN_OPTION_RESPONSE_SEARCH_SOMEWHERE_ELSE_EVENT = 1004;

    public static final int KEY_WHATS_BUMPIN_OPTION_REQUEST_FOR_ADDPLACE_IN_EVENT = 1006;
    public static final int KEY_WHATS_BUMPIN_OPTION_REQUEST_FOR_ADDPLACE_IN_EVENT_RESULT = 1007;

    public static final int KEY_EDIT_PLACE_EVENT =1008;
    public static final int KEY_EDIT_PLACE_EVENT_RESPONSE = 1009;
    public static final int KEY_WHERE_IS_IT =1008;
    public static final int REQUEST_PICK_PHOTO = 1005;

    /**
     * These are short generic key names shared across screens, so each one must keep the spelling
     * the receiving side reads.
     */
    public static final String EPID = "id";

    public static final String CLASS = "class";
    public static final String FILTER ="filter";
    public static final String EVENT_PLACE_BUMP_TYPE = "BUMP_TYPE";
    public static final String URL="url";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public static final int ADD_EVENT_REQUEST_CODE = 1010;
    public static final int ADD_EVENT_RESPONSE_CODE_SUCCESS = 1011;


    /**
     * Edit markers are plain uppercase words, except EVENT_PLACE_EDIT_INTENT_MODEL, whose value is
     * the camel-case key modelPlaceAndEvent.
     */
    public static final String EVENT_PLACE_EDIT = "EDIT";
    public static final String EVENT_PLACE_EDIT_INTENT_MODEL = "modelPlaceAndEvent";
    public static final String EVENT_PLACE_EDIT_TITLE = "TITLE";
    public static final String EVENT_PLACE_EDIT_CATEGORY = "CATEGORY";
    public static final String EVENT_PLACE_EDIT_DESCRIPTION = "DESCRIPTION";
    public static final String EVENT_PLACE_EDIT_TIME = "TIME";
    public static final String EVENT_PLACE_EDIT_LOCATION = "LOCATION";
    public static final String EVENT_PLACE_EDIT_PHOTOS = "PHOTOS";
    public static final String EVENT_PLACE_EDIT_TAGS = "TAGS";
}
