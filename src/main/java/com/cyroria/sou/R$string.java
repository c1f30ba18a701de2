package com.cyroria.sou;

/**
 * String IDs share type byte 0x09. Entries run from 0x00 to 0x6a with no gaps, for 107 strings in
 * all. The fields are sorted by name in ASCII order, with capitals before lowercase, but entry
 * numbers follow a different order. A field's position therefore says nothing about its ID:
 * UMAppUpdate is listed first but is 0x66, while app_name is 0x00. One ID resolves at runtime to
 * whichever translation suits the current locale, so adding a language adds no fields. Field names
 * must match resource names exactly, spelling included. Renaming a string in the resource files
 * renames its field here and breaks every reference to the old name.
 */
public final class R$string {
    public static final int UMAppUpdate = 0x7f090066;
    public static final int UMBreak_Network = 0x7f090061;
    public static final int UMContentTooLong = 0x7f09004b;
    public static final int UMDeleteFeedback = 0x7f09005b;
    public static final int UMDeleteMsg = 0x7f09005d;
    public static final int UMDeleteThread = 0x7f090059;
    public static final int UMDialog_InstallAPK = 0x7f09006a;
    public static final int UMEmptyFbNotAllowed = 0x7f09004a;
    public static final int UMFbList_ListItem_State_Fail = 0x7f09004e;
    public static final int UMFbList_ListItem_State_ReSend = 0x7f09004c;
    public static final int UMFbList_ListItem_State_Sending = 0x7f09004d;
    public static final int UMFb_Atom_State_Resend = 0x7f090050;
    public static final int UMFb_Atom_State_Sending = 0x7f09004f;
    public static final int UMFeedbackContent = 0x7f090055;
    public static final int UMFeedbackConversationTitle = 0x7f090053;
    public static final int UMFeedbackListTitle = 0x7f090052;
    public static final int UMFeedbackSummit = 0x7f090056;
    public static final int UMFeedbackTitle = 0x7f090054;
    public static final int UMFeedbackUmengTitle = 0x7f090051;
    public static final int UMGprsCondition = 0x7f090064;
    public static final int UMNewReplyAlertTitle = 0x7f090058;
    public static final int UMNewReplyFlick = 0x7f09005e;
    public static final int UMNewReplyHint = 0x7f090060;
    public static final int UMNewReplyTitle = 0x7f09005f;
    public static final int UMNewVersion = 0x7f090063;
    public static final int UMNotNow = 0x7f090068;
    public static final int UMResendFeedback = 0x7f09005c;
    public static final int UMToast_IsUpdating = 0x7f090069;
    public static final int UMUpdateNow = 0x7f090065;
    public static final int UMUpdateTitle = 0x7f090062;
    public static final int UMUpdatingNow = 0x7f090067;
    public static final int UMViewFeedback = 0x7f09005a;
    public static final int UMViewThread = 0x7f090057;
    public static final int apk_size = 0x7f09001b;
    public static final int app_dna_title = 0x7f090014;
    public static final int app_name = 0x7f090000;
    public static final int app_title = 0x7f090018;
    public static final int cancel = 0x7f090009;
    public static final int category_app = 0x7f09002c;
    public static final int category_ebook = 0x7f09002e;
    public static final int category_fresh = 0x7f09002b;
    public static final int category_game = 0x7f09002d;
    public static final int category_level_guide = 0x7f09002f;
    public static final int change_logo_hint = 0x7f090047;
    public static final int clear_history_msg = 0x7f090021;
    public static final int complete = 0x7f090040;
    public static final int confirm = 0x7f090031;
    public static final int description = 0x7f090019;
    public static final int download_count = 0x7f090015;
    public static final int download_started_msg = 0x7f090023;
    public static final int downlod_error_msg = 0x7f090024;
    public static final int email_address = 0x7f090020;
    public static final int empty = 0x7f090005;
    public static final int error_panel_msg = 0x7f090004;
    public static final int error_panel_title = 0x7f090003;
    public static final int exit_hint_msg = 0x7f090022;
    public static final int female = 0x7f090039;
    public static final int freshness = 0x7f090045;
    public static final int from_market = 0x7f090016;
    public static final int latitude = 0x7f090035;
    public static final int launch_error_msg = 0x7f090025;
    public static final int loading = 0x7f090002;
    public static final int longitude = 0x7f090036;
    public static final int male = 0x7f090038;
    public static final int menu_about = 0x7f09000e;
    public static final int menu_clear = 0x7f09000f;
    public static final int menu_feedback = 0x7f090010;
    public static final int menu_reset = 0x7f090011;
    public static final int msg_down_failure_sdcard = 0x7f09000a;
    public static final int msg_must_check_one = 0x7f090041;
    public static final int msg_no_available_network = 0x7f090030;
    public static final int msg_no_snapshot = 0x7f090028;
    public static final int msg_no_voice_service = 0x7f090029;
    public static final int msg_start_voice_search = 0x7f09002a;
    public static final int notification_content = 0x7f090033;
    public static final int notification_downloading = 0x7f09000c;
    public static final int notification_title = 0x7f090032;
    public static final int ok = 0x7f090008;
    public static final int overall_rating = 0x7f09001c;
    public static final int recommend_results_hint = 0x7f090042;
    public static final int related_search_words = 0x7f090044;
    public static final int result_count = 0x7f090012;
    public static final int retry = 0x7f090006;
    public static final int scenario = 0x7f090046;
    public static final int search_hint = 0x7f090001;
    public static final int search_results_hint = 0x7f090043;
    public static final int share_content = 0x7f090048;
    public static final int share_title = 0x7f090049;
    public static final int status_download_unknown_title = 0x7f09000b;
    public static final int title = 0x7f090013;
    public static final int unkown = 0x7f09000d;
    public static final int update_frequency = 0x7f09001d;
    public static final int update_or_not_dlg_msg = 0x7f090027;
    public static final int update_or_not_dlg_title = 0x7f090026;
    public static final int update_time = 0x7f090017;
    public static final int user_circle_fresh = 0x7f09003c;
    public static final int user_circle_game = 0x7f09003d;
    public static final int user_circle_geek = 0x7f09003f;
    public static final int user_circle_student = 0x7f09003e;
    public static final int user_circle_tech = 0x7f09003a;
    public static final int user_circle_work = 0x7f09003b;
    public static final int user_profile_hint = 0x7f090037;
    public static final int user_provide_location_title = 0x7f090034;
    public static final int version_name = 0x7f09001a;
    public static final int warning = 0x7f090007;
    public static final int web_address = 0x7f09001e;
    public static final int weibo_address = 0x7f09001f;
}
