/*
 * Holds the application's shared constants: service endpoints built on one base path, JSON key
 * names, MIME and field-kind strings, numeric codes for updates, sorting, requests and padding,
 * font style parts and user messages. Most fields are static final. Six are plain static and so
 * act as process-wide mutable state: the two text styles, APP_TYPE, isApiChangeDateTime,
 * APP_VERSION and LOGIN_UPDATE_DATABASECHANGE.
 */
package com.ixsato.AFC.utils;

public class Constants {

    public static final String APP_NAME = "IxsaTo";

    /* General constants used in app */
    public static final int GUEST_USERID = 0;
    /**
     * The FIELDTYPE_ values are MIME type strings of the kind Android intents carry, such as
     * message/rfc822 for email and text/plain for shared text. The FILEDTYPE_ values that follow
     * are plain field-kind words, so the two similarly named families hold different kinds of
     * value.
     */
    public static final String FIELDTYPE_SMS = "vnd.android-dir/mms-sms";
    public static final String FIELDTYPE_TELSMS_DIALOG = "text/plain";
    public static final String FIELDTYPE_TELEPHONE_DIALOG = "vnd.android.cursor.dir/phone_v2";
    public static final String FIELDTYPE_EMAIL_DIALOG = "message/rfc822";
    public static final String FILEDTYPE_TELSMS = "Mobile";
    public static final String FILEDTYPE_TEL = "Phone";
    public static final String FILEDTYPE_EMAIL = "email";
    public static final String FILEDTYPE_TEXT = "text";
    public static final String FILEDTYPE_TEXTAREA = "textarea";
    public static final String FILEDTYPE_IMAGE = "image";
    public static final String FILEDTYPE_MULTIIMAGE = "multiImage";
    public static final String FILEDTYPE_FILE = "file";
    public static final String FILEDTYPE_TEXTURL = "texturl";
    public static final String FILEDTYPE_MAP = "map";
    /**
     * TAG_ strings are JSON keys; AsynchTaskClass reads its three arrays by TAG_Homepage, TAG_Menu
     * and TAG_Menudetails. org.json key lookup is case-sensitive, so each value has to match the
     * server's spelling exactly.
     */
    public static final String TAG_FieldType = "FieldType";
    public static final String TAG_Title = "Title";
    public static final String TAG_Value = "Value";
    public static final String TAG_RecordId = "RecordId";
    public static final String TAG_RecordRank = "RecordRank";
    public static final String TAG_TitleID = "TitleID";
    public static final String TAG_LabelPosition = "LabelPosition";
    public static final String TAG_Rank = "Rank";
    public static final String TAG_BgImage = "BgImage";
    public static final String TAG_AppLogo = "AppLogo";
    public static final String TAG_BottomText = "BottomText";
    public static final String TAG_FontFormat = "FontFormat";
    public static final String TAG_FontFormatLabel = "FontFormatLabel";
    /**
     * These style strings split on FONTFORMAT_SEPARATOR into three parts: "34,normal,#1a1a1a"
     * gives "34", "normal" and "#1a1a1a", where the middle part equals FONTSTYLE_NORMAL and the
     * last is a hex colour. Being non-final, they can be reassigned at run time for the whole
     * process.
     */
    public static String TEST_TEXT_STYLE = "34,normal,#1a1a1a";
    public static String HEADER_TEXT_STYLE = "38,normal,#ffffff";
    public static int APP_TYPE = 2;
    /**
     * Every endpoint below is BASE_PATH joined to a service path, and BASE_PATH already ends with
     * a slash, so the appended paths start without one. Because BASE_PATH is a compile-time
     * constant, each joined string is one too.
     */
    public static final String BASE_PATH = "https://cms.example/";
    public static final String ALLDATA_URL = BASE_PATH + "commonwebservice.asmx/getAllDetails_Version2";
    public static final String CHKVERSION = BASE_PATH + "commonwebservice.asmx/CheckAppVersion_Version1";
    public static final String FORGOT_PASSWORD = BASE_PATH + "commonwebservice.asmx/forgotPassword";
    public static final String Login = BASE_PATH + "commonwebservice.asmx/loginUser";
    public static final String Logout = BASE_PATH + "commonwebservice.asmx/logoutUser";
    public static final String TAG_TemplateType = "TemplateType";
    /**
     * The UPDATE_ codes 0, 1 and 2 are distinct outcomes. SUBSECTIONSORTING_ uses 0 to 2, while
     * the SUBSORTING_BY_ values further down use 3 to 5, the same ids as the Sorting enum, so the
     * two sets never collide.
     */
    public static final int UPDATE_NOCHANGE = 0;
    public static final int UPDATE_NEWVERSION = 1;
    public static final int UPDATE_DATABASECHANGE = 2;
    public static final String TEMPLATETYPE_BROWSER = "Browser";
    public static final int SUBSECTIONSORTING_RECORDRANK = 0;
    public static final int SUBSECTIONSORTING_VALUE = 1;
    public static final int SUBSECTIONSORTING_DATE = 2;
    public static final int FILED_DATE_17 = 17;
    public static final int FILED_DATE_PRESENTATION = 66;
    public static final int FILED_DROPDEADDATE_69 = 1;
    public static final int FILED_DROPDEADDATE_20 = 69;
    public static final int FILED_TITLE_5 = 5;
    public static final int FILED_HEADING_15 = 15;
    public static final int FILED_CONTENT_26 = 26;
    public static final int FILED_HEADING_48 = 48;
    public static final int FILED_HEADING_55 = 55;
    public static final int FILED_TITLE_64_PRESENTATION = 64;
    /**
     * Several kinds carry more than one number (telephone 8, 24 and 32; mobile 35, 42 and 36;
     * committee 6, 29 and 23), so each kind stands for a set of ids rather than a single one.
     */
    public static final int FILED_TELEPHONE_8 = 8;
    public static final int FILED_TELEPHONE_24 = 24;
    public static final int FILED_TELEPHONE_32 = 32;
    public static final int FILED_MOBILE_35 = 35;
    public static final int FILED_MOBILE_42 = 42;
    public static final int FILED_MOBILE_36 = 36;
    public static final int FILED_COUNTRY_AFFILIATED_4 = 4;
    public static final int FILED_COUNTRY_AFFILIATED_31 = 31;
    public static final int FILED_COMMITTEE_6 = 6;
    public static final int FILED_COMMITTEE_29 = 29;
    public static final int FILED_COMMITTEE_23 = 23;
    public static final String TAG_Id = "Id";
    public static final int custid = 1089;
    /**
     * These equal DeviceTypeEnum's SEVEN_TAB and TEN_TAB codes, 7 and 10.
     */
    public static final int TAG_SEVEN_TABLET = 7;
    public static final int TAG_TEN_TABLET = 10;
    public static final int SEVEN_INCH_WIDTH = 600;         //set this screen width based on need
    public static final int TEN_INCH_WIDTH = 720;           //set this screen width based on need
    public static final int START_ACTIVITY_REQ_CODE = 11;
    public static final int LOGIN_ID = 105;
    /**
     * Database_Path ends with a slash, so Database_Path + Database_Name yields
     * /data/data/com.ixsato.AFC/databases/leaguedb.sqlite with no extra separator.
     */
    public static final String Database_Path = "/data/data/com.ixsato.AFC/databases/";
    public static final String Database_Name = "leaguedb.sqlite";
    public static final String FOLDER_NAME = "Leagure";
    public static final int MENUID_LEAGUE_CONTACT = 10;
    public static final int MENUID_REFREE_CONTACT = 13;
    public static final String FONTFORMAT_SEPARATOR = ",";
    public static final String FONTSTYLE_NORMAL = "normal";
    public static final String FONTSTYLE_BOLD = "bold";
    public static final String FONTSTYLE_ITALIC = "italic";
    public static final String FONTSTYLE_BOLDITALIC = "bolditalic";
    public static final String FILE_LOGO_PDF = "drawable://2130837634";
    public static final String FILE_LOGO_DOC = "";
    /**
     * Together with LOGIN_ID, FORGOTPASSWORD_ID, LOGOUT_ID and ErrorHandlingURLId, these request
     * ids are all distinct (101 to 107 and 145), so a single handler can tell every call apart by
     * id.
     */
    public static final int ALLDATA_URL_ID=101;
    public static final int CHKVERSION_ID=102;
    public static final int NOTIFLIST_ID=103;
    public static final int NOTIFLISTDEL_ID=104;
    public static final String FILED_TITLE_HEADING = "Heading";
    public static final String GCMPROJECTID = "YOUR_GCM_PROJECT_ID";
    public static final String IMAGE_SEPARATOR = ",";
    /**
     * SHARE_LINK carries exactly one %s slot, so String.format must be given one argument to fill
     * it.
     */
    public static final String SHARE_LINK = "https://play.google.com/store/apps/details?id=%s";
    public static final String TAG_Subsectionsorting = "subsectionsorting";
    public static String isApiChangeDateTime = "2017-08-22 06:09:37.067";
    public static final String TAG_Menu = "Menu";
    public static final String TAG_Menus = "Menus";
    public static final String TAG_ParentMenuDtlsId = "ParentMenuDtlsId";
    public static final String TAG_MenuId = "MenuId";
    public static final String TAG_Menudetails = "Menudetails";
    public static final String TAG_Homepage = "Homepage";
    public static final int FINISHWITHRESULT = 999;
    /**
     * These hold the same strings as PrefHelper.VERSION_DATE and
     * PrefHelper.USERMENU_LASTUPDATE_DATE, so either constant reaches the same preference entry.
     * PrefUtils clears the first one.
     */
    public static final String STICKY_LASTAPIUPDATEDATE = "isApiChangeDateTime";
    public static final String USER_LASTAPIUPDATEDATE = "isUserMenulastUpdateDate";
    public static final String TEMPLATETYPE_LIST = "List";
    public static final String TEMPLATETYPE_PRESENTATION = "Presentation";
    public static final String TEMPLATETYPE_LISTVIEWPAGER = "ListViewPager";
    public static final String TEMPLATETYPE_CLUBDTLS = "ClubDtls";
    public static final String TEMPLATETYPE_LISTWITHCMS = "ListWithCMS";
    public static final String TEMPLATETYPE_LISTWITHSHORTDTLS = "ListWithShortDtls";
    public static final String TEMPLATETYPE_LISTWITHTOGGLE = "ListWithToggel";
    //native notification key
    public static final String TAG_N_ISPRIVATE = "isPrivate";
    /**
     * These keys are lower camel case, unlike the TAG_ keys above. TAG_N_Id ("id") and TAG_Id
     * ("Id"), or the two ParentMenuDtlsId keys, therefore find different entries in a JSON lookup.
     */
    public static final String TAG_N_DATE = "createDate";
    public static final String TAG_N_Id = "id";
    public static final String TAG_N_MENUID = "menuId";
    public static final String TAG_N_USERID = "userId";
    public static final String TAG_N_VALUE = "value";
    public static final String TAG_N_RECORDID = "recordid";
    public static final String TAG_N_ParentMenuDtlsId = "parentMenuDtlsId";
    public static final String ErrorHandlingURL=BASE_PATH+"commonwebservice.asmx/addCrashReport";
    public static final int ErrorHandlingURLId=145;
    public static final String NOTIFLIST=BASE_PATH+"commonwebservice.asmx/getNotificationList_Version1";
    public static final int FORGOTPASSWORD_ID=106;
    public static final int LOGOUT_ID=107;
    public static final int SUBSORTING_BY_RANK = 3;
    public static final int SUBSORTING_BY_NAME = 4;
    public static final int SUBSORTING_BY_DATE = 5;
    /**
     * PADDING_TOPBOTTOM's value 3 equals PADDING_TOP | PADDING_BOTTOM (1 | 2).
     */
    public static final int PADDING_TOP = 1;
    public static final int PADDING_BOTTOM = 2;
    public static final int PADDING_TOPBOTTOM = 3;
    public static final int REQUEST_DELAY = 100;
    public static final String NOTIFLISTDEL=BASE_PATH+"commonwebservice.asmx/deleteNotification_Version1";
    //update here as per your app versionCode
    public static String APP_VERSION="";
    public static final String Msg_no_record = "No records found";
    public static final String Msg_Under_Construction = "App is under construction.";

    public static final String Message_NoInternet = "Internet connection is not available.";
    public static final String Msg_ServerError = "It appears there is a problem with your request. Please try again";

    /**
     * Not final and starts false, so any class can set it for the whole process; it returns to
     * false whenever the process restarts.
     */
    public static boolean LOGIN_UPDATE_DATABASECHANGE = false;
    public static final int FONT_SIZE_DEVICE=2;
    public static final int FONT_SIZE_TEN_TABLET=7;
}
