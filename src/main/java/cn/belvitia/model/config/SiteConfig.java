/*
 * Holds compile-time string constants for reaching a Moodle site over its web services: a base
 * address, the paths of the token, login and REST endpoints, and the names of the server-side
 * functions that the REST endpoint can run. Nothing is computed or stored at run time. Every path
 * constant begins with a slash, and SITE_URL ends without one, so joining SITE_URL with a path
 * gives a full endpoint address. All fields are static final String literals, so Java inlines them
 * into the classes that use them, and a changed value takes effect there only after those classes
 * are recompiled.
 */
package cn.belvitia.model.config;

/**
 * Only static constants and no instance state, so creating an instance gains nothing.
 */
public class SiteConfig {

    /**
     * 权限等相关信息（站点账号的用户名和密码在 res/values/site_account.xml 中）
     */
    public static final String MOODLE_PLUG_IN = "kezhi_mobile";

    /**
     * Has no trailing slash because each service path below starts with "/". SITE_URL +
     * SITE_TOKEN_SERVICE therefore yields a single separator, and adding a slash here would
     * produce a double slash in every joined address.
     */
    public static final String SITE_URL = "https://learning.example";

    /**
     * 站点入口地址信息
     */
    public static final String SITE_TOKEN_SERVICE = "/login/token.php";
    /**
     * This is the standard Moodle browser login page, which replies with HTML rather than the JSON
     * that the REST endpoint below returns.
     */
    public static final String SITE_LOGIN_SERVICE = "/login/index.php";
    /**
     * The query string already begins with moodlewsrestformat=json, which asks Moodle for JSON
     * replies instead of XML. Further parameters such as wstoken and wsfunction must be appended
     * with "&", not "?". For example: SITE_URL + SITE_FUNCTION_SERVICE + "&wsfunction=" +
     * FUNCTION_COURSE_GET_COURSES.
     */
    public static final String SITE_FUNCTION_SERVICE = "/webservice/rest/server.php?moodlewsrestformat=json";

    /**
     * 所有可用的功能列表
     */
    public static final String FUNCTION_GET_WEBSIE_INFO = "core_webservice_get_site_info";

    /**
     * From here on, each value is the exact name under which Moodle registers an external
     * function, and it is sent as the wsfunction parameter. The server matches only the string, so
     * a one-letter change in a value breaks the call, while the Java field names can differ from
     * their values without effect.
     */
    public static final String FUNCTION_USER_GET_USERS = "core_user_get_users";
    public static final String FUNCTION_USER_GET_USERS_BY_FIELD = "core_user_get_users_by_field";
    public static final String FUNCTION_USER_GET_USERS_BY_ID = "core_user_get_users_by_id";
    public static final String FUNCTION_USER_GET_COURSE_USER_PROFILES = "core_user_get_course_user_profiles";
    /**
     * The field name contains a lowercase "public" segment and must be referenced exactly as
     * written. The value sent to the server is all lowercase.
     */
    public static final String FUNCTION_USER_ADD_USER_public_FILES = "core_user_add_user_public_files";
    public static final String FUNCTION_USER_VIEW_USER_PROFILE = "core_user_view_user_profile";
    public static final String FUNCTION_USER_VIEW_USER_LIST = "core_user_view_user_list";
    public static final String FUNCTION_USER_ADD_USER_DEVICE = "core_user_add_user_device";
    public static final String FUNCTION_USER_REMOVE_USER_DEVICE = "core_user_remove_user_device";
    public static final String FUNCTION_USER_CREATE_USERS = "core_user_create_users";
    public static final String FUNCTION_USER_DELETE_USERS = "core_user_delete_users";
    public static final String FUNCTION_USER_UPDATE_USERS = "core_user_update_users";

    /**
     * Returns the comments attached to an item, which the server identifies by context and area
     * arguments sent with the call.
     */
    public static final String FUNCTION_COMMENT_GET_COMMENTS = "core_comment_get_comments";

    public static final String FUNCTION_FILES_GET_FILES = "core_files_get_files";
    /**
     * Upload and listing are separate server functions, so each needs its own entry in the site's
     * service.
     */
    public static final String FUNCTION_FILES_UPLOAD = "core_files_upload";

    /**
     * These three return language strings from the server: a whole component, a single string, or
     * a batch of strings.
     */
    public static final String FUNCTION_GET_COMPONENT_STRINGS = "core_get_component_strings";
    public static final String FUNCTION_GET_STRING = "core_get_string";
    public static final String FUNCTION_GET_STRINGS = "core_get_strings";

    /**
     * Groups and groupings are different server objects, so each has its own create, delete and
     * get functions. Assigning a group to a grouping uses the separate assign and unassign names.
     */
    public static final String FUNCTION_GROUP_ADD_GROUP_MEMBERS = "core_group_add_group_members";
    public static final String FUNCTION_GROUP_ASSIGN_GROUPING = "core_group_assign_grouping";
    public static final String FUNCTION_GROUP_CREATE_GROUPINGS = "core_group_create_groupings";
    public static final String FUNCTION_GROUP_CREATE_GROUPS = "core_group_create_groups";
    public static final String FUNCTION_GROUP_DELETE_GROUP_MEMBERS = "core_group_delete_group_members";
    public static final String FUNCTION_GROUP_DELETE_GROUPINGS = "core_group_delete_groupings";
    public static final String FUNCTION_GROUP_DELETE_GROUPS = "core_group_delete_groups";
    public static final String FUNCTION_GROUP_GET_COURSE_GROUPINGS = "core_group_get_course_groupings";
    public static final String FUNCTION_GROUP_GET_COURSE_GROUPS = "core_group_get_course_groups";
    public static final String FUNCTION_GROUP_GET_COURSE_USER_GROUPS = "core_group_get_course_user_groups";
    public static final String FUNCTION_GROUP_GET_GROUP_MEMBERS = "core_group_get_group_members";
    public static final String FUNCTION_GROUP_GET_GROUPINGS = "core_group_get_groupings";
    public static final String FUNCTION_GROUP_GET_GROUPS = "core_group_get_groups";
    public static final String FUNCTION_GROUP_UNASSIGN_GROUPING = "core_group_unassign_grouping";
    public static final String FUNCTION_GROUP_UPDATE_GROUPINGS = "core_group_update_groupings";

    public static final String FUNCTION_RATING_GET_ITEM_RATINGS = "core_rating_get_item_ratings";

    /**
     * Activity-level and course-level completion are queried by different functions. Only the
     * manual update writes completion state.
     */
    public static final String FUNCTION_COMPLETION_GET_ACTIVITIES_COMPLETION_STATUS = "core_completion_get_activities_completion_status";
    public static final String FUNCTION_COMPLETION_GET_COURSE_COMPLETION_STATUS = "core_completion_get_course_completion_status";
    public static final String FUNCTION_COMPLETION_UPDATE_ACTIVITY_COMPLETION_STATUS_MANUALLY = "core_completion_update_activity_completion_status_manually";

    /**
     * Cohort functions follow the same create, get, update and delete pattern as groups but act on
     * site-wide cohorts, not on a single course.
     */
    public static final String FUNCTION_COHORT_ADD_COHORT_MEMBERS = "core_cohort_add_cohort_members";
    public static final String FUNCTION_COHORT_CREATE_COHORTS = "core_cohort_create_cohorts";
    public static final String FUNCTION_COHORT_DELETE_COHORT_MEMBERS = "core_cohort_delete_cohort_members";
    public static final String FUNCTION_COHORT_DELETE_COHORTS = "core_cohort_delete_cohorts";
    public static final String FUNCTION_COHORT_GET_COHORT_MEMBERS = "core_cohort_get_cohort_members";
    public static final String FUNCTION_COHORT_GET_COHORTS = "core_cohort_get_cohorts";
    public static final String FUNCTION_COHORT_UPDATE_COHORTS = "core_cohort_update_cohorts";

    public static final String FUNCTION_MESSAGE_SEND_INSTANT_MESSAGES = "core_message_send_instant_messages";
    public static final String FUNCTION_MESSAGE_DELETE_CONTACTS = "core_message_delete_contacts";
    public static final String FUNCTION_MESSAGE_CREATE_CONTACTS = "core_message_create_contacts";
    public static final String FUNCTION_MESSAGE_BLOCK_CONTACTS = "core_message_block_contacts";
    public static final String FUNCTION_MESSAGE_UNBLOCK_CONTACTS = "core_message_unblock_contacts";
    public static final String FUNCTION_MESSAGE_GET_BLOCKED_USERS = "core_message_get_blocked_users";
    /**
     * This is the same operation as the core_ name above it, under the "local_mobile_" prefix that
     * Moodle gives to functions of a local plugin. The two fields differ only by that prefix, and
     * which one a request should name depends on which of them the site's service exposes.
     */
    public static final String LOCAL_FUNCTION_MESSAGE_GET_BLOCKED_USERS = "local_mobile_core_message_get_blocked_users";
    public static final String FUNCTION_MESSAGE_MARK_MESSAGE_READ = "core_message_mark_message_read";
    /**
     * This pairs with the core_ name above in the same way as the blocked-users pair.
     */
    public static final String LOCAL_FUNCTION_MESSAGE_MARK_MESSAGE_READ = "local_mobile_core_message_mark_message_read";
    public static final String FUNCTION_MESSAGE_GET_MESSAGES = "core_message_get_messages";
    /**
     * The "message_airnotifier_" prefix marks functions of the Airnotifier message output plugin
     * rather than core. Both names check server-side push configuration.
     */
    public static final String FUNCTION_MESSAGE_AIRNOTIFIER_IS_SYSTEM_CONFIGURED = "message_airnotifier_is_system_configured";
    public static final String FUNCTION_MESSAGE_AIRNOTIFIER_ARE_NOTIFICATION_PREFERENCES_CONFIGURED = "message_airnotifier_are_notification_preferences_configured";
    public static final String FUNCTION_MESSAGE_GET_CONTACTS = "core_message_get_contacts";
    public static final String FUNCTION_MESSAGE_SEARCH_CONTACTS = "core_message_search_contacts";

    /**
     * Loads a named output template from the server.
     */
    public static final String FUNCTION_OUTPUT_LOAD_TEMPLATE = "core_output_load_template";

    public static final String FUNCTION_ROLE_ASSIGN_ROLES = "core_role_assign_roles";
    public static final String FUNCTION_ROLE_UNASSIGN_ROLES = "core_role_unassign_roles";

    /**
     * The field names use a singular EVENT placed after the verb, while the values end in the
     * plural "calendar_events". Search by value when matching server logs.
     */
    public static final String FUNCTION_CREATE_CALENDAR_EVENT = "core_calendar_create_calendar_events";
    public static final String FUNCTION_DELETE_CALENDAR_EVENT = "core_calendar_delete_calendar_events";
    public static final String FUNCTION_GET_CALENDAR_EVENT = "core_calendar_get_calendar_events";

    /**
     * The notes functions cover create, read, update and delete, plus a separate view call.
     */
    public static final String FUNCTION_NOTES_CREATE_NOTES = "core_notes_create_notes";
    public static final String FUNCTION_NOTES_DELETE_NOTES = "core_notes_delete_notes";
    public static final String FUNCTION_NOTES_GET_COURSE_NOTES = "core_notes_get_course_notes";
    public static final String FUNCTION_NOTES_GET_NOTES = "core_notes_get_notes";
    public static final String FUNCTION_NOTES_UPDATE_NOTES = "core_notes_update_notes";
    public static final String FUNCTION_NOTES_VIEW_NOTES = "core_notes_view_notes";

    public static final String FUNCTION_ENROL_GET_COURSE_ENROLMENT_METHODS = "core_enrol_get_course_enrolment_methods";
    public static final String FUNCTION_ENROL_GET_ENROLLED_USERS = "core_enrol_get_enrolled_users";
    public static final String FUNCTION_ENROL_GET_ENROLLED_USERS_WITH_CAPABILITY = "core_enrol_get_enrolled_users_with_capability";
    public static final String FUNCTION_ENROL_GET_USERS_COURSES = "core_enrol_get_users_courses";
    /**
     * Values with the "enrol_" prefix belong to the manual and self enrolment plugins, not core.
     * Self enrolment has its own instance-info lookup.
     */
    public static final String FUNCTION_ENROL_MANUAL_ENROL_USERS = "enrol_manual_enrol_users";
    public static final String FUNCTION_ENROL_MANUAL_UNENROL_USERS = "enrol_manual_unenrol_users";
    public static final String FUNCTION_ENROL_SELF_ENROL_USER = "enrol_self_enrol_user";
    public static final String FUNCTION_ENROL_SELF_GET_INSTANCE_INFO = "enrol_self_get_instance_info";

    /**
     * The value prefixes vary between core_grade_, core_grades_ and core_grading_, and each string
     * must be kept exactly as written. The GRADE and GRADING get_definitions constants hold
     * different values.
     */
    public static final String FUNCTION_GRADE_GET_DEFINITIONS = "core_grade_get_definitions";
    public static final String FUNCTION_GRADE_GET_GRADES = "core_grades_get_grades";
    public static final String FUNCTION_GRADES_UPDATE_GRADES = "core_grades_update_grades";
    /**
     * The "gradereport_user_" prefix marks the user grade report plugin. One of its functions
     * returns the table, and the other records that the report was viewed.
     */
    public static final String FUNCTION_GRADEREPORT_USER_GET_GRADES_TABLE = "gradereport_user_get_grades_table";
    public static final String FUNCTION_GRADEREPORT_USER_VIEW_GRADE_REPORT = "gradereport_user_view_grade_report";
    public static final String FUNCTION_GRADING_GET_DEFINITIONS = "core_grading_get_definitions";
    public static final String FUNCTION_GRADING_GET_GRADINGFORM_INSTANCES = "core_grading_get_gradingform_instances";
    public static final String FUNCTION_GRADING_SAVE_DEFINITIONS = "core_grading_save_definitions";

    /**
     * Course and category functions manage the course catalogue itself. get_contents returns the
     * sections and modules of one course.
     */
    public static final String FUNCTION_COURSE_CREATE_CATEGORIES = "core_course_create_categories";
    public static final String FUNCTION_COURSE_CREATE_COURSES = "core_course_create_courses";
    public static final String FUNCTION_COURSE_DELETE_CATEGORIES = "core_course_delete_categories";
    public static final String FUNCTION_COURSE_DELETE_COURSES = "core_course_delete_courses";
    public static final String FUNCTION_COURSE_DELETE_MODULES = "core_course_delete_modules";
    public static final String FUNCTION_COURSE_DUPLICATE_COURSE = "core_course_duplicate_course";
    public static final String FUNCTION_COURSE_GET_CATEGORIES = "core_course_get_categories";
    public static final String FUNCTION_COURSE_GET_COURSES = "core_course_get_courses";
    public static final String FUNCTION_COURSE_GET_CONTENTS = "core_course_get_contents";
    public static final String FUNCTION_COURSE_IMPORT_COURSE = "core_course_import_course";
    public static final String FUNCTION_COURSE_UPDATE_CATEGORIES = "core_course_update_categories";
    public static final String FUNCTION_COURSE_UPDATE_COURSES = "core_course_update_courses";
    public static final String FUNCTION_COURSE_VIEW_COURSE = "core_course_view_course";

    /**
     * Values with the "mod_assign_" prefix belong to the assignment module. save_grade and
     * save_grades are distinct server functions, not singular and plural spellings of one.
     */
    public static final String FUNCTION_MOD_ASSIGN_GET_ASSIGNMENTS = "mod_assign_get_assignments";
    public static final String FUNCTION_MOD_ASSIGN_GET_GRADES = "mod_assign_get_grades";
    public static final String FUNCTION_MOD_ASSIGN_GET_SUBMISSIONS = "mod_assign_get_submissions";
    public static final String FUNCTION_MOD_ASSIGN_GET_USER_FLAGS = "mod_assign_get_user_flags";
    public static final String FUNCTION_MOD_ASSIGN_GET_USER_MAPPINGS = "mod_assign_get_user_mappings";
    public static final String FUNCTION_MOD_ASSIGN_LOCK_SUBMISSIONS = "mod_assign_lock_submissions";
    public static final String FUNCTION_MOD_ASSIGN_REVEAL_IDENTITIES = "mod_assign_reveal_identities";
    public static final String FUNCTION_MOD_ASSIGN_REVERT_SUBMISSIONS_TO_DRAFT = "mod_assign_revert_submissions_to_draft";
    /**
     * The lock, unlock and revert functions change a submission's state, while the save functions
     * store grades, submissions or extensions.
     */
    public static final String FUNCTION_MOD_ASSIGN_SAVE_GRADE = "mod_assign_save_grade";
    public static final String FUNCTION_MOD_ASSIGN_SAVE_GRADES = "mod_assign_save_grades";
    public static final String FUNCTION_MOD_ASSIGN_SAVE_SUBMISSION = "mod_assign_save_submission";
    public static final String FUNCTION_MOD_ASSIGN_SAVE_USER_EXTENSIONS = "mod_assign_save_user_extensions";
    public static final String FUNCTION_MOD_ASSIGN_SET_USER_FLAGS = "mod_assign_set_user_flags";
    public static final String FUNCTION_MOD_ASSIGN_SUBMIT_FOR_GRADING = "mod_assign_submit_for_grading";
    public static final String FUNCTION_MOD_ASSIGN_UNLOCK_SUBMISSIONS = "mod_assign_unlock_submissions";

    /**
     * The "mod_data_" and "mod_forum_" prefixes belong to the database and forum activity modules.
     */
    public static final String FUNCTION_MOD_DATA_GET_DATABASES_BY_COURSES = "mod_data_get_databases_by_courses";
    public static final String FUNCTION_MOD_FORUM_GET_FORUMS_BY_COURSES = "mod_forum_get_forums_by_courses";
    public static final String FUNCTION_MOD_FORUM_GET_FORUM_DISCUSSIONS = "mod_forum_get_forum_discussions";
    /**
     * The paginated discussions call is a separate server function from the one above it, not an
     * option on it.
     */
    public static final String FUNCTION_MOD_FORUM_GET_FORUM_DISCUSSIONS_PAGINATED = "mod_forum_get_forum_discussions_paginated";
    public static final String FUNCTION_MOD_FORUM_GET_FORUM_DISCUSSION_POSTS = "mod_forum_get_forum_discussion_posts";
    public static final String FUNCTION_MOD_FORUM_VIEW_FORUM = "mod_forum_view_forum";
    /**
     * View functions record that a user opened a forum or discussion; they do not return its
     * posts.
     */
    public static final String FUNCTION_MOD_FORUM_VIEW_FORUM_DISCUSSION = "mod_forum_view_forum_discussion";
}
