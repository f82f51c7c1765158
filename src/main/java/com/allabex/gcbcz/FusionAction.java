/*
 * Holds the shared string keys and integer codes that screens and services use to name a target, a
 * broadcast, or a value passed along with one, with one nested interface per target. Nothing here
 * runs. Every member is a compile-time constant, implicitly public, static and final, so a sender
 * and a receiver agree only because both refer to the same constant. Several groups use the same
 * string under different names, and some integer mode sets overlap, so a value only has meaning
 * together with the key it travels under. Three chat groups inherit their request codes and a
 * message key from ChatAction.
 */
package com.allabex.gcbcz;

/**
 * FusionAction serves only as a namespace: it declares no methods, and its nested interfaces are
 * implicitly static, so callers write FusionAction.LoginAction.ACTION and similar. Java inlines
 * these constants into the classes that read them at compile time, so a changed value reaches a
 * caller only once that caller is recompiled.
 */
public interface FusionAction {
    /**
     * Action defines for Main page.
     */
    public static interface MainPadAction {
        /**
         * ACTION names the main-pad target itself, while the next two members duplicate
         * MainTabAction's members string for string.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.MAINPAD";
        /**
         * Same string as MainTabAction.ACTION_MAINTABMIX, so a comparison against either constant
         * accepts the other. Change both together or neither.
         */
        public static final String ACTION_MAINTABMIX = "com.huawei.basic.android.hitalk.MAINTABMIX";
        /**
         * Equal to MainTabAction.EXTRA_FROM_MIX ("from_mix"), so a value stored under one name is
         * read back under the other.
         */
        public static final String EXTRA_FROM_MIX = "from_mix";
    }

    /**
     * Action defines for sound tips.
     */
    public static interface SoundTipsAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.soundtips.SoundTipsBroadcastReciver";
        /**
         * Only a key. The type of the value stored under it is set by the code that writes and
         * reads it, not here.
         */
        public static final String NEED_PLAY_AUDIO = "need_play_audio";
    }

    public static interface PluginSoundTestAction {
        /**
         * A single dotted action string with no extras of its own. Its ui.plugin segment matches
         * ProfileAction.ACTION_SETTING_PLUGIN.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.plugin.PLUGIN_SOUND_TEST";
    }

    public static interface SelectCountryAction {
        /**
         * The select-country action carries three keys, one each for a country's name, code and
         * icon. COUNTRY_CODE here is the key "countrycode", unlike LoginAction.COUNTRY_CODE, which
         * holds a literal value rather than a key.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.SELECTCOUNTRY";
        public static final String COUNTRY_NAME = "countryname";
        public static final String COUNTRY_CODE = "countrycode";
        public static final String COUNTRY_ICON = "countryicon";
    }

    public static interface NotificationForwardAction {
        /**
         * This is a lowercase, underscore-style string like the extra keys elsewhere in this file,
         * not a dotted name like the five ACTION_* strings that follow it.
         */
        public static final String NOTIFICAITION_FORWARD_ACTION = "notificaition_forward_action";
        public static final String ACTION_IM = "com.huawei.basic.android.hitalk.FORWARD_IM";
        public static final String ACTION_SNS = "com.huawei.basic.android.hitalk.FORWARD_SNS";
        public static final String ACTION_EMAIL = "com.huawei.basic.android.hitalk.FORWARD_EMAIL";
        public static final String ACTION_MISS_CALL = "com.huawei.basic.android.hitalk.FORWARD_MISSCALL";
        public static final String ACTION_CALLING = "com.huawei.basic.android.hitalk.FORWARD_VEDIO_CALLING";
    }

    public static interface UsageTabAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.USAGETABACTION";
    }

    public static interface VoipAction {
        /**
         * Most actions here share one dotted prefix. VOIP_CALL_NUMBER_ACTION and
         * VOIP_CALL_RECORD_ACTION_ET use a different segment, so VOIP_CALL_RECORD_ACTION and
         * VOIP_CALL_RECORD_ACTION_ET are distinct strings and each matches only its own target.
         */
        public static final String VOIP_ADDRESS_BOOK_ACTION = "com.huawei.basic.android.hitalk.voip.ADDRESSBOOK";
        public static final String VOIP_AUDIO_CALL_ACTION = "com.huawei.basic.android.hitalk.voip.AUDIOCALL";
        public static final String VOIP_VEDIO_CALL_ACTION = "com.huawei.basic.android.hitalk.voip.VIDEOCALL";
        public static final String VOIP_CALL_RECORD_ACTION = "com.huawei.basic.android.hitalk.VOIPCALLRECORD";
        public static final String VOIP_CALL_LOG_DETAIL_ACTION = "com.huawei.basic.android.hitalk.ui.voip.CALL_LOG_DETAIL";
        public static final String VOIP_CTD_CALL_ACTION = "com.huawei.basic.android.hitalk.voip.CTDCALL";
        public static final String VOIP_CALL_NUMBER_ACTION = "com.huawei.basic.android.et.VOIPCALLNUMBER";
        public static final String VOIP_CALL_RECORD_ACTION_ET = "com.huawei.basic.android.et.VOIPCALLRECORD";
        public static final String EXTRA_CONTACT_NAME = "contact_name";
        public static final String EXTRA_PHONE_NUMBER = "phone_number";
        /**
         * EXTRA_CALL_TYPE is the key "call_out" and EXTRA_CALL_OUT_TYPE is "call_out_type". They
         * are separate keys, so a value written under one leaves the other unset.
         */
        public static final String EXTRA_CALL_TYPE = "call_out";
        public static final String EXTRA_CALL_OUT_TYPE = "call_out_type";
        /**
         * The setting-calling-method action sits under the ui.profile segment like the
         * ProfileAction settings actions, but is declared here among the call actions.
         */
        public static final String VOIP_SETTING_CALLING_METHOD_ACTION = "com.huawei.basic.android.hitalk.ui.profile.SETTING_CALLING_METHOD";
    }

    public static interface EmailAccountAbnormalTipsAction {
        /** 邮箱异常提示操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILACCOUNTABNORMALTIPSACTION";
        /**
         * "email_account" is also the string of EmailSearchAction.EXTRA_EMAIL_ACCOUNT,
         * EmailPolyAction.EXTRA_EMAIL_ACCOUNT and ProfileAction.EXTRA_EMAIL_ACCOUNT, so any of
         * those four names reads the same entry.
         */
        public static final String EXTRA_ACCOUNT = "email_account";
    }

    public static interface EmailFolderAction {
        /** 邮箱文件夹相关操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILFOLDERACTION";
    }

    public static interface EmailComposeAction {

        /** 邮箱撰写操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILCOMPOSE";

        /**
         * The four pick request codes run consecutively from 0x20001 to 0x20004 and differ from
         * one another. A result handler can therefore tell an attachment pick from a to, cc or bcc
         * address pick by the code alone. They also differ from
         * EmailTabAction.REQUEST_CODE_TO_PROFILE (0x10001).
         */
        public static final int REQUEST_CODE_PICK_ATTACH = 0x20001;
        public static final int REQUEST_CODE_PICK_TO_ADDRESS = 0x20002;
        public static final int REQUEST_CODE_PICK_CC_ADDRESS = 0x20003;
        public static final int REQUEST_CODE_PICK_BCC_ADDRESS = 0x20004;

        public static final String EXTRA_EMAIL_ORG_MODEL = "email_org_model";
        public static final String EXTRA_EMAIL_ID = "compose_email_id";
        /**
         * EXTRA_EMAIL_COMPOSE_OPRATE is a key string, while the EMAIL_COMPOSE_OPRATE_* constants
         * below are plain string values.
         */
        public static final String EXTRA_EMAIL_COMPOSE_OPRATE = "compose_oprate";
        /**
         * The eight EMAIL_COMPOSE_OPRATE_* strings (new, reply, reply-all, forward, draft-outbox,
         * contact-attach, im-send, send-email) are all distinct, so comparing with equals selects
         * at most one of them. Adding another needs a string none of the eight already uses.
         */
        public static final String EMAIL_COMPOSE_OPRATE_NEW = "compose_oprate_new";
        public static final String EMAIL_COMPOSE_OPRATE_REPLY = "compose_oprate_reply";
        public static final String EMAIL_COMPOSE_OPRATE_REPLYALL = "compose_oprate_replyall";
        public static final String EMAIL_COMPOSE_OPRATE_FORWARD = "compose_oprate_forward";
        public static final String EMAIL_COMPOSE_OPRATE_DRAFT_OUTBOX = "compose_oprate_draft_outbox";
        /**
         * EXTRA_EMAIL_CONTACT_NAME has an "extra_" prefix in its string while
         * EXTRA_EMAIL_CONTACT_ATTACH does not. The strings do not follow the constant names, so
         * use the constants rather than retyping the text.
         */
        public static final String EXTRA_EMAIL_CONTACT_NAME = "extra_email_contact_name";
        public static final String EXTRA_EMAIL_CONTACT_ATTACH = "email_contact_attach";
        public static final String EMAIL_COMPOSE_OPRATE_CONTACT_ATTACH = "compose_oprate_contact_attach";

        /**
         * Two IM-related keys, one for an attachment path and one for text content. Both are plain
         * keys and carry no value themselves.
         */
        public static final String EXTRA_EMAIL_IM_ATTACH_PATH = "email_im_attach_path";
        public static final String EXTRA_EMAIL_IM_CONTENT = "email_im_content";
        public static final String EMAIL_COMPOSE_OPRATE_IM_SEND = "compose_oprate_im_send";

        public static final String EMAIL_COMPOSE_OPRATE_SEND_EMAIL = "compose_oprate_send_email";
        /**
         * "cur_email_address" is distinct from ProfileAction.EXTRA_EMAIL_ADDRESS ("email_address")
         * and EmailDetailAction.EMAILADDRESS ("emailAddress"). These three similarly named keys do
         * not read each other's entries.
         */
        public static final String EXTRA_EMAIL_CURRENT_ADDRESS = "cur_email_address";
        public static final String EXTRA_EMAIL_CURRENT_BOX = "cur_email_box";
        /**
         * EXTRA_EMAIL_TO_ADDRESS and EXTRA_EMAIL_TO_ADDRESS_NAME are two independent keys. Filling
         * one does not fill the other.
         */
        public static final String EXTRA_EMAIL_TO_ADDRESS = "send_to_address";
        public static final String EXTRA_EMAIL_TO_ADDRESS_NAME = "send_to_address_name";
    }

    public static interface EmailMoreAction {

        /**
         * A lone action string; nothing else in this group travels with it.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILMORE";
    }

    public static interface EmailSearchAction {
        /** 邮箱搜索操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILSEARCH";
        /**
         * Same string as EmailAccountAbnormalTipsAction.EXTRA_ACCOUNT ("email_account").
         */
        public static final String EXTRA_EMAIL_ACCOUNT = "email_account";
    }

    public static interface EmailPolyAction {
        /** 邮箱智能归类操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILPOLYLIST";
        public static final String EXTRA_EMAIL_ACCOUNT = "email_account";
        public static final String EXTRA_EMAIL_SUBJCT = "email_subjct";
        /**
         * The folder key is "folder_name" without the "email_" prefix its neighbours use. Only the
         * constant guarantees a match.
         */
        public static final String EXTRA_EMAIL_FOLDER_NAME = "folder_name";
    }

    public static interface EmailSentAction {

        /** 邮箱已发送操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILSENT";
    }

    public static interface EmailInboxAction {

        /** 邮箱收件箱操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILINBOX";
    }

    public static interface EmailDetailAction {
        /** 邮件列表界面进入邮件详情操作 **/
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILDETAIL";
        /**
         * The keys in this group are camelCase or single lowercase words, not snake_case like most
         * groups. EMAIL_ACCOUNT is "emailAccount", so it does not read entries written under
         * EmailSearchAction.EXTRA_EMAIL_ACCOUNT ("email_account").
         */
        public static final String EMAIL_ACCOUNT = "emailAccount";
        public static final String MAILBOX = "mailbox";
        public static final String EMAILADDRESS = "emailAddress";
        public static final String UID = "uid";
        public static final String ISUNREAD = "isunread";
        public static final String ISPOLY = "ispoly";
        /**
         * SEARCH_KEY ("searchkey") and ISSEARCH ("issearch") are separate keys. Setting one leaves
         * the other absent.
         */
        public static final String SEARCH_KEY = "searchkey";
        public static final String ISSEARCH = "issearch";
    }

    /**
     * Action defines for EmailTabActivity active.
     */
    public static interface EmailTabAction {
        /**
         * 0x10001 lies outside the 0x20001 to 0x20004 range used by EmailComposeAction's request
         * codes, so the two sets do not collide.
         */
        public static final int REQUEST_CODE_TO_PROFILE = 0x10001;
        public static final String ACTION = "com.huawei.basic.android.hitalk.EMAILTABLE";
    }

    public static interface MapAction {
        /**
         * EXTRA_MODE is the key "mode", the same string as ContactInfoShareAction.EXTRA_MODE and
         * ContactMemberChooseAction.EXTRA_MODE, so an entry under "mode" is read by all three
         * names.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.im.map.SIMPLEMAP";

        public final static String EXTRA_MODE = "mode";
        /**
         * EXTRA_GROUPID ("group_id") equals MultiChatAction.EXTRA_GROUP_ID,
         * GroupDetailAction.EXTRA_GROUP_ID and CropImageAction.EXTRA_GROUP_ID despite the
         * different spelling of this constant's name.
         */
        public final static String EXTRA_GROUPID = "group_id";
        public final static String EXTRA_FRIENDID = "friend_id";
        public final static String EXTRA_NICKNAME = "nickname";

        /**
         * Latitude and longitude travel under separate keys. The numeric type stored under them is
         * fixed by writer and reader, not here.
         */
        public final static String EXTRA_LATITUDE = "latitude";
        public final static String EXTRA_LONGITUDE = "longitude";
        public static final String EXTRA_ADDRESS_INFO = "address_info";

        /**
         * The three MODE_* values 0, 1 and 2 are distinct. Because MODE_SEND is 0, an int lookup
         * that falls back to 0 yields this mode rather than MODE_WATCH.
         */
        public final static int MODE_SEND = 0;
        public final static int MODE_WATCH = 1;
        public final static int MODE_SEND_HALFSCREEN = 2;
    }

    /**
     * Action defines for ContactDetailThirdImActivity active.
     */
    public static interface ContactDetailThirdImAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.contact.CONTACTDETAITHIRDIM";
        public static final String EXTRA_CONTACT_ID = "im_contact_id";
        public static final String EXTRA_IM_TYPE = "im_type";
        public static final String EXTRA_IM_USER_ID = "im_user_id";
        /**
         * EXTRA_ENTRY_TYPE is the key "entry_type". The integer codes declared just below are
         * values, not keys.
         */
        public static final String EXTRA_ENTRY_TYPE = "entry_type";

        /**
         * EtranceType holds two codes, 1 and 2. Neither is 0, so a zero value matches neither
         * constant.
         */
        public static interface EtranceType {
            public static final int NEED_UNLINK = 1;
            public static final int INNEED_UNLINK = 2;
        }
    }

    public static interface NotificationAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.NOTIFICATION";
    }

    /**
     * Action defines for ContactFrequentActivity active.
     */
    public static interface ContactFrequentAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CONTACT_FREQUENT";
    }

    /** 通讯录选择联系人 **/
    public static interface ContactSingleSelectAction {
        /**
         * The key strings do not mirror the constant names: EXTRA_MODE is "group_mode" and
         * EXTRA_SUB_MODE is "single_chat_mode". Always go through the constants.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.SELECTCONTACT";
        public static final String EXTRA_MSG_CARD_STR = "cardStr";
        public static final String EXTRA_CONTACT_ID = "contact_id";
        public static final String EXTRA_MODE = "group_mode";
        public static final String EXTRA_SUB_MODE = "single_chat_mode";
        public static final String SESSION_ID = "session_id";
        public static final String EXTRA_NAMECARD = "namecard";
        public static final String SESSION_TYPE = "session_type";
        public static final String SEARCH_CONTACT_ID = "search_contact_id";
        /**
         * BROAD_CAST_TYPE is a lowercase underscore string, not a dotted action name like ACTION.
         */
        public static final String BROAD_CAST_TYPE = "select_contact_send_vcard";

        /**
         * The two modes are 1 and 2. No mode is 0, so a zero matches neither MODE_SINGLE_CHAT nor
         * MODE_SHARE_CONTACT.
         */
        public static final int MODE_SINGLE_CHAT = 1;
        /** 分享名片 **/
        public static final int MODE_SHARE_CONTACT = 2;

        /**
         * The SUB_MODE numbering differs from ChooseLinkServiceAction's SERVICE_TYPE_*. Here MSN
         * is 1 and GTALK is 2; there GTALK is 1 and MSN is 2. Only FACEBOOK (3) agrees, so convert
         * between the two sets by name, not by copying the number.
         */
        public static final int SUB_MODE_CME = 0;
        public static final int SUB_MODE_MSN = 1;
        public static final int SUB_MODE_GTALK = 2;
        public static final int SUB_MODE_FACEBOOK = 3;
    }

    public static interface ContactInfoShareAction {
        /**
         * EXTRA_MODE ("mode") takes EXTRA_MODE_CONTACT (0) or EXTRA_MODE_CARD (1) in this group,
         * while the same key string carries MapAction's 0 to 2 codes in that group.
         */
        public static final String ACTION_CONTACT_SHAR = "com.huawei.basic.hitalk.ui.contact.CONTACTINFO_SHARE";
        public static final String EXTRA_CONTACT_ID = "share_contact_id";
        public static final String EXTRA_MODE = "mode";
        public static final int EXTRA_MODE_CONTACT = 0;
        public static final int EXTRA_MODE_CARD = 1;
        public static final String EXTRA_CARD_STR = "card_str";
        /**
         * Request code 20 is a plain decimal value and does not fall in the ChatAction range
         * 0x2711 to 0x271A.
         */
        public static final int REQUEST_CODE_CONTACTINFO = 20;
    }

    /** 通讯录选择联系人 **/
    public static interface ContactMemberChooseAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CONTACTMEMBERCHOOSE";
        /**
         * "mode" again: this key is equal to MapAction.EXTRA_MODE and
         * ContactInfoShareAction.EXTRA_MODE.
         */
        public static final String EXTRA_MODE = "mode";
        public static final String EXTRA_VAUE = "extra_value";
    }

    /** 通讯录选择关联账号 **/
    public static interface ChooseLinkServiceAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.contact.CHOOSELINKSERVICEACTION";
        /**
         * SERVICE_TYPE is the key "service_type". The four codes 1 to 4 below are all distinct and
         * none is 0.
         */
        public static final String SERVICE_TYPE = "service_type";
        public static final int SERVICE_TYPE_GTALK = 1;
        public static final int SERVICE_TYPE_MSN = 2;
        public static final int SERVICE_TYPE_FACEBOOK = 3;
        public static final int SERVICE_TYPE_TWITTER = 4;
    }

    /** 通讯录成员查看 **/
    public static interface ContactMemberAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CONTACTMEMBER";
    }

    public static interface ContactMainTabAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CONTACTMAINTAB";
    }

    public static interface ContactTabAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CONTACTTAB";
    }

    public static interface VoipServiceAction {
        /**
         * The service action and its SERVICE_RECREATE string differ from ServiceAction's pair, so
         * a recreate signal for one service does not match the other.
         */
        public static final String ACTION = "com.huawei.hitalk.voip.service";
        public static final String SERVICE_RECREATE = "com.huawei.hitalk.service.voip.recreate";
    }

    public static interface ServiceAction {
        public static final String ACTION = "com.huawei.hitalk.service";
        /**
         * EXTRA_CONNECTIVITY is a key only. The value's type is fixed by the code that uses it.
         */
        public static final String EXTRA_CONNECTIVITY = "connectivity";
        public static final String SERVICE_RECREATE = "com.huawei.hitalk.service.recreate";
    }

    public static interface ResetPassWordAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.FORGOTPASSWPRD";
        /**
         * The three keys for account, country code and verify code are independent. A reader gets
         * only the ones the sender filled in.
         */
        public static final String EXTRA_RESETPASSWORD_ACCOUNT = "reset_password_account";
        public static final String EXTRA_RESETPASSWORD_COUNTRYCODE = "reset_country_code";
        public static final String EXTRA_RESETPASSWORD_VERIFYCODE = "rest_password_verifycode";
    }

    /** 消息羣发历史记录 **/
    public static interface BroadCastHistoryAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.BROADCAST_LIST";
        /**
         * Keys are compared case-sensitively, so "Multi_send_msg" with its capital M matches only
         * this exact string.
         */
        public static final String MULTI_SEND_MSG = "Multi_send_msg";
    }

    /** 设置头像 **/
    public static interface SettingAvatarAction {
        /**
         * Two numbering sets overlap here: MODE_PERSON and MODE_GROUP are 1 and 2, while
         * MODE_SYSTEM through MODE_CAMERA_CHAT_BG are 1 to 8. The value 1 therefore means both
         * MODE_PERSON and MODE_SYSTEM, and a reader must know which key the value came under.
         */
        public static final int MODE_PERSON = 1;
        public static final int MODE_GROUP = 2;

        /**
         * MODE_SYSTEM to MODE_CAMERA_CHAT_BG run consecutively from 1 to 8 with no gaps, so the
         * next free code in this set is 9.
         */
        public static final int MODE_SYSTEM = 1;
        public static final int MODE_ALBUM = 2;
        public static final int MODE_CAMERA = 3;
        public static final int MODE_ALBUM_CONTACT = 4;
        public static final int MODE_CAMERA_CONTACT = 5;
        public static final int MODE_CAMERA_IM = 6;
        public static final int MODE_ALBUM_CHAT_BG = 7;
        public static final int MODE_CAMERA_CHAT_BG = 8;
        /**
         * ACTION's string is a prefix of ACTION_SETTING_AVATARDEFAULT's string. A startsWith test
         * on ACTION would also accept the default-avatar action, while equals tells them apart.
         */
        public static final String ACTION_SETTING_AVATARDEFAULT = "com.huawei.basic.android.hitalk.ui.profile.SETTING_AVATARDEFAULT";
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.profile.SETTING_AVATAR";
        public static final String EXTRA_HEAD_MODE = "head_mode";
        public static final String EXTRA_HEAD_BYTES = "head_bytes";
        public static final String EXTRA_HEAD_URL = "head_url";
        public static final String EXTRA_CHAT_BG_MODE = "chat_bg_mode";
        public static final String EXTRA_CAMERA_IM_FILE_PATH = "camera_im_file_path";
        public static final String EXTRA_SYSTEM_HEAD_MODE = "system_head_mode";
        public static final String EXTRA_SYSTEM_HEAD_URL = "system_head_url";
        public static final String EXTRA_UPLOAD_HEAD_FALG = "upload_head_flag";
        /**
         * CHAT_SAVE_SUCCED is a lowercase underscore string like the keys above, not a dotted
         * action.
         */
        public static final String CHAT_SAVE_SUCCED = "chat_save_ok";
    }

    public static interface ProfileThirdImAction {
        public static final String ACTION = "com.huawei.basic.hitalk.ui.profile.ProfileThirdIm";
        public static final String ACTION_STATUS_SETTING = "com.huawei.basic.hitalk.ui.profile.thirdStatusSetting";
        /**
         * EXTRA_IM_TYPE here is "extra_im_type". That differs from
         * ContactDetailThirdImAction.EXTRA_IM_TYPE and ThirdChatAction.EXTRA_IM_TYPE ("im_type")
         * and from ProfileAction.EXTRA_IMTYPE ("imType"), so the four are not interchangeable.
         */
        public static final String EXTRA_IM_TYPE = "extra_im_type";
        public static final String EXTRA_USER_ID = "extra_id";
    }

    public static interface ProfileAction {
        /**
         * The three chat-background values are digit strings "0", "1" and "2", not ints. Compare
         * them with equals; Integer.parseInt turns them into 0, 1 and 2.
         */
        public static final String CHAT_BG_FIRST = "0";
        public static final String CHAT_BG_SECOND = "1";
        public static final String CHAT_BG_THIRD = "2";
        public static final String EXTRA_SET_PRESENCE = "set_presence";
        public static final String ACTION_PROFILE = "com.huawei.basic.android.hitalk.ui.profile.PROFILE";
        public static final String ACTION_PROFILE_MODIFY = "com.huawei.basic.android.hitalk.ui.profile.PROFILE_MODIFY";
        public static final String ACTION_EMAIL_EDITACCOUNT = "com.huawei.basic.android.hitalk.ui.profile.EMAIL_EDITACCOUNT";
        public static final String ACTION_EMAIL_ADVANCEDSETTING = "com.huawei.basic.android.hitalk.ui.profile.EMAIL_ADVANCEDSETTING";
        public static final String ACTION_EMAIL_ADD_ACCOUNT = "com.huawei.basic.android.hitalk.ui.profile.EMAIL_ADDACCOUNT";
        public static final String ACTION_EMAIL_ADDSETTING = "com.huawei.basic.android.hitalk.ui.profile.EMAIL_ADDSETTING";
        public static final String ACTION_EMAIL_EDITACCOUNT_SELECT_SYNC_FLODER = "com.huawei.basic.android.hitalk.ui.profile.ACTION_EMAIL_EDITACCOUNT_SELECT_SYNC_FLODER";
        public static final String ACTION_EMAIL_CHOOSETYPE = "com.huawei.basic.android.hitalk.ui.profile.EMAIL_CHOOSETYPE";
        public static final String EXTRA_ACTIVITY_SETTING_ACCOUNT = "activity_setting_account";
        /**
         * The keys in this group mix styles, such as "isWelcome" next to "profile_reg". Only the
         * constants match reliably.
         */
        public static final String EXTRA_MODE_WELCOME = "isWelcome";
        public static final String EXTRA_PROFILE_REG = "profile_reg";
        public static final String EXTRA_MODE_SEND_EMAIL = "isSendEmail";
        public static final String EXTRA_EMAIL_DOMAIN = "email_domain";
        /**
         * "email_account" is shared with EmailSearchAction, EmailPolyAction and
         * EmailAccountAbnormalTipsAction.EXTRA_ACCOUNT.
         */
        public static final String EXTRA_EMAIL_ACCOUNT = "email_account";
        public static final String EXTRA_EMAIL_ADDRESS = "email_address";
        public static final String ACTION_SETTING_ACCOUNT = "com.huawei.basic.android.hitalk.ui.profile.SETTING_ACCOUNT";
        public static final String ACTION_SETTING_EMAIL = "com.huawei.basic.android.hitalk.ui.profile.SETTING_EMAIL";
        public static final String ACTION_SETTING_GENERAL = "com.huawei.basic.android.hitalk.ui.profile.SETTIGN_GENERAL";
        public static final String ACTION_SETTING_NOTIFICATION = "com.huawei.basic.android.hitalk.ui.profile.SETTING_NOTIFICATION";
        public static final String ACTION_SETTING_LIST = "com.huawei.basic.android.hitalk.ui.profile.SETTING_LIST";
        public static final String ACTION_SETTING_ABOUT = "com.huawei.basic.android.hitalk.ui.profile.SETTING_ABOUT";
        public static final String ACTION_SETTING_ABOUT_FEEDBACK = "com.huawei.basic.android.hitalk.ui.profile.SETTING_ABOUT_FEEDBACK";
        public static final String ACTION_SETTING_ABOUT_PROTOCOL = "com.huawei.basic.android.hitalk.ui.profile.SETTING_ABOUT_PROTOCOL";
        public static final String ACTION_SETTING_ABOUT_HELP = "com.huawei.basic.android.hitalk.ui.profile.SETTING_ABOUT_HELP";
        public static final String ACTION_SETTING_SOUNDS = "com.huawei.basic.android.hitalk.ui.profile.SETTING_SOUNDS";
        public static final String ACTION_SETTING_CONTACTSSYNC = "com.huawei.basic.android.hitalk.ui.profile.SETTING_CONTACTSSYNC";
        public static final String ACTION_SETTING_STATUS = "com.huawei.basic.android.hitalk.ui.profile.SETTIGN_STATUS";
        public static final String ACTION_SETTING_MAIN_TAB = "com.huawei.basic.android.hitalk.ui.profile.SETTING_MAIN_TAB";
        public static final String ACTION_SETTING_LANGUAGE = "com.huawei.basic.android.hitalk.ui.profile.SETTING_LANGUAGE";
        public static final String ACTION_SETTING_IMPROVE_EXPERIENCE = "com.huawei.basic.android.hitalk.ui.profile.IMPROVE_EXPERIENCE";
        /**
         * ACTION_SETTING_PLUGIN's string uses the ui.plugin segment, like
         * PluginSoundTestAction.ACTION, rather than the ui.profile segment of its neighbours.
         */
        public static final String ACTION_SETTING_PLUGIN = "com.huawei.basic.android.hitalk.ui.plugin.PLUGIN_LIST";
        public static final String ACTION_SETTING_THEME = "com.huawei.basic.android.hitalk.ui.profile.SETTING_THEME";
        public static final String ACTION_SETTING_CHAT_BG_INNER = "com.huawei.basic.android.hitalk.ui.profile.SETTING_CHAT_BACKGROUND_INNER";
        public static final String ACTION_SETTING_CUSTOM_MSG = "com.huawei.basic.android.hitalk.ui.profile.SETTING_CUSTOM_MSG";
        public static final String ACTION_SETTING_TOUR_GUIDE = "com.huawei.basic.android.hitalk.ui.profile.SETTING_TOUR_GUIDE";
        public static final String ACTION_SETTING_PASSWORD = "com.huawei.basic.android.hitalk.ui.profile.SETTING_PASSWORD";
        public static final String EXTRA_PROFILE_USERID = "profile_userId";

        public static final String EXTRA_FROM_PASSWORD_MODIFY = "password_modify";
        public static final String EXTRA_FORM_THEME = "extra_form_theme";

        public static final String ACTION_THIRDIM_CHOOSETYPE = "com.huawei.basic.android.hitalk.ui.profile.THIRDIM_CHOOSETYPE";
        public static final String ACTION_THIRDIM_ACCOUNT = "com.huawei.basic.android.hitalk.ui.profile.THIRDIM_ACCOUNT";
        /**
         * EXTRA_IMTYPE ("imType") and IMTYPES ("imTypes") differ by one trailing letter. A slip
         * between them reads a different entry.
         */
        public static final String EXTRA_IMTYPE = "imType";
        public static final String IMTYPES = "imTypes";

        /**
         * Request code 1 has the same value as ContactUploadFinishAction.REQUEST_TO_CHAT.
         */
        public static final int REQUEST_CODE_BIND_EMAIL = 1;

    }

    /** SessionListFragment, there are all session in list. **/
    public static interface SessionTabAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.SESSIONTAB";
        /**
         * The session-type key "session_list_type" is distinct from
         * ContactSingleSelectAction.SESSION_TYPE ("session_type").
         */
        public static final String EXTRA_SESSION_TYPE = "session_list_type";
    }

    /**
     * Action defines for SessionListFragment active.
     */
    public static interface SessionListAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.SESSIONLIST";
        /**
         * ACTION_MAIN_TAB is distinct from MainTabAction.ACTION and MainPadAction.ACTION, so each
         * of the three matches only its own target.
         */
        public static final String ACTION_MAIN_TAB = "com.huawei.basic.android.hitalk.ui.profile.TIMELINE_MAIN_TAB";
    }

    public static interface GroupDetailAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.GROUP_DETAIL";
        public static final String EXTRA_GROUP_ID = "group_id";
    }

    /** 通讯录详情---AppContactInfo与CMEContactInfo数据合并--推送来的通讯录数据和本地数据 **/
    public static interface CmeContactMergerAction {
        /**
         * All four key strings here equal LocalContactMergerAction's four, and CONTACT_BASE_MODEL
         * and CONTACT_MERGER_MODEL also equal ContactInfoEditAction's "contact_base_model" and
         * "contact_model". Entries written under one group's names read the same under the others.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.CMECONTACTMERGER";

        /** app 后台列表之类，共同的Model **/
        public static final String CONTACT_BASE_MODEL = "contact_base_model";
        /** app 返回客户端的数据进行合并之后， 返回的model. **/
        public static final String CONTACT_MERGER_MODEL = "contact_model";
        /** app 后台返回的标识。 **/
        public static final String MODEL_CME = "model_cme";
        /** app 本地的标识。 **/
        public static final String MODEL_LOCAL = "model_local";

    }

    public static interface LocalContactMergerAction {
        /**
         * This group differs from CmeContactMergerAction only in its ACTION string. Its keys are
         * identical.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.LOCALCONTACTMERGER";
        public static final String CONTACT_BASE_MODEL = "contact_base_model";
        public static final String CONTACT_MERGER_MODEL = "contact_model";
        public static final String MODEL_CME = "model_cme";
        public static final String MODEL_LOCAL = "model_local";

    }

    public static interface ContactInfoEditAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CONTACTINFOEDIT";
        public static final String EXTRA_CONTACT_BASE_MODEL = "contact_base_model";
        public static final String CONTACT_EDIT_MODEL = "contact_model";
        /**
         * MODEL_NORMAL, MODEL_APP_MEGER and MODEL_LOCAL_MEGER are three distinct string values, so
         * equals picks exactly one.
         */
        public static final String MODEL_NORMAL = "model_normal";
        public static final String MODEL_APP_MEGER = "model_app_meger";// 与后台数据合并
        public static final String MODEL_LOCAL_MEGER = "model_local_meger";// 本地数据组合。
        public static final String EXTRA_ADD_FIELD = "contact_addd_field";// 需要添加字段。

        // profile unifind id
        public static final String EXTRA_PROFILE_ID = "contact_profile_id";

        /**
         * "contact_id" is also the string of SingleChatAction.EXTRA_CONTACT_ID and
         * ContactSingleSelectAction.EXTRA_CONTACT_ID. It differs from ContactDetailAction's
         * "extra_contact_id".
         */
        public static final String EXTRA_CONTACT_ID = "contact_id";
        public static final String EXTRA_CONTACT_BASE_INFO_IDS = "contact_base_info_ids";
    }

    public static interface ChooseMemberAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CHOOSE_MEMBER";
        public static final String CHOOSEMEMBER_GROUP_INFO = "choose_member_info";
        /**
         * The RESULT_CHOOSED_* constants name four separate result keys. A reader fetching the
         * user-id list gets nothing from an entry stored under the contact-id list key.
         */
        public static final String RESULT_CHOOSED_CONTACT_ID_LIST = "selected_contact_id_list";
        public static final String RESULT_CHOOSED_CONTACT_FIRSTNAME = "selected_contact_firstname";
        public static final String RESULT_CHOOSED_USER_ID_LIST = "selected_user_id_list";
        public static final String RESULT_CHOOSED_EMAIL_ADDRESS = "selected_contact_email_address";
        public static final String EXTRA_ENTRANCE_TYPE = "extra_entrance_type";
        public static final String EXTRA_ENTRANCE_SUB_TYPE = "extra_entrance_sub_type";
        public static final String EXTRA_SECTION_NOTE = "extra_section_note";
        public static final String EXTRA_SECTION_NAME = "extra_section_name";
        public static final String EXTRA_SECTION_ID = "extra_section_id";
        public static final String EXTRA_FRIEND_ID = "extra_friend_id";
        /**
         * "extra_group_id" is not the "group_id" used by MultiChatAction, MapAction and
         * GroupDetailAction.
         */
        public static final String EXTRA_GROUP_ID = "extra_group_id";

        /**
         * The codes used are 3 to 8 and 10 to 17. No value repeats and 0, 1, 2 and 9 are unused,
         * so a single switch can hold every constant here without a clash.
         */
        public static interface TYPE {
            public static final int REQUEST_ALL_FRIEND_WITHOUT_CURRENT = 7;
            public static final int REQUEST_ALL_FRIEND_FOR_CHATROOM = 8;
            public static final int REQUEST_ALL_FRIEND_FOR_FORWORDING = 10;
            public static final int REQUEST_ALL_FRIEND_FOR_BROADCAST = 11;
            public static final int REQUEST_ALL_FRIEND_FOR_SINGLE_CHAT = 17;

            public static final int REQUEST_ALL_CONTACTS_FOR_EMAIL = 12;
            public static final int SECTION_ADD_CONTACT = 3;
            public static final int SECTION_REMOVE_CONTACT = 4;
            public static final int GROUP_ADD_MEMBER = 5;
            public static final int GROUP_DELETE_MEMBER = 6;
            public static final int CREATE_SECTION = 16;
            /**
             * SUBTYPE_EMAIL_TO, CC and BCC (13 to 15) follow REQUEST_ALL_CONTACTS_FOR_EMAIL (12)
             * and match none of the other TYPE codes.
             */
            public static final int SUBTYPE_EMAIL_TO = 13;
            public static final int SUBTYPE_EMAIL_CC = 14;
            public static final int SUBTYPE_EMAIL_BCC = 15;
        }
    }

    public static interface ChoosePhoneContactsAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.CHOOSE_PHONE_CONTACTS";
        /**
         * "extra_entrance_type" is the same string as ChooseMemberAction.EXTRA_ENTRANCE_TYPE. This
         * group's codes 0 and 1 match none of ChooseMemberAction.TYPE's values, which start at 3.
         */
        public static final String EXTRA_ENTRANCE_TYPE = "extra_entrance_type";

        public static interface TYPE {
            public static final int SECTION_SMS = 0;
            public static final int SECTION_MMS = 1;
        }

    }

    public static interface ContactDetailSettingsAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.contact.CONTACTDETAILSETTINGS";
        /**
         * "extra_contact_id" is shared with ContactDetailAction.EXTRA_CONTACT_ID and differs from
         * the "contact_id" used by the chat and edit groups.
         */
        public static final String EXTRA_CONTACT_ID = "extra_contact_id";
    }

    public static interface ContactDetailAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.contact.CONTACTDETAIL";
        public static final String EXTRA_CONTACT_ID = "extra_contact_id";
        public static final String EXTRA_CONTACT_FROM_CHAT = "extra_contact_from_chat";
        /**
         * EXTRA_CONTACT_VCARD and EXTRA_MSG_ID are independent keys. Setting one does not imply
         * the other.
         */
        public static final String EXTRA_CONTACT_VCARD = "extra_contact_vcard";
        public static final String EXTRA_MSG_ID = "extra_msg_id";
    }

    /** 进入系統，相机共用 **/
    public static interface RecordVideoAction {
        /**
         * The video keys are short generic words such as "from", "record" and "new_path". They
         * match only within one exchange and are not namespaced.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.RECORD_VIDEO";
        public static final String EXTRA_IMAGE_THUMB_PATH = "image_thumb_path";
        public static final String EXTRA_VIDEO_FILE_SIZE = "file_size";
        public static final String EXTRA_NEW_PATH = "new_path";
        public static final String EXTRA_MEDIA_PATH = "media_path";
        public static final String EXTRA_VIDEO_DURATION = "video_duration";
        public static final String EXTRA_RECORD = "record";
        public static final String EXTRA_FROM = "from";
        public static final String EXTRA_SNS = "is_sns";// 如果为1 标示新鲜事新发布，需要加预设。
        /**
         * This dotted string shares no prefix with the other actions in this file, so a filter
         * built on their common prefix does not catch it.
         */
        public static final String DELETE_MSG_FROM_RECORD_VIDEO = "com.etisalat.ae.cme.deleteMsg";
        public static final String MAX_RECODE_TIME = "max_recode_time";
        public static final String RECORD_MSG = "record_msgid";
        /**
         * RESULT_DELETE is 2, a plain int result value. It is not one of the request codes.
         */
        public static final int RESULT_DELETE = 2;

        /**
         * Width 240 and height 320 give a 3:4 frame with height greater than width, so swapping
         * the two values turns the size from portrait to landscape.
         */
        public static final int MODE_VIDEO_WIDTH = 240;
        public static final int MODE_VIDEO_HEIGHT = 320;
    }

    public static interface ExplorerAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.EXPLORER";
        /**
         * EXTRA_TITLE is "title", a short generic key that matches any other entry stored under
         * "title".
         */
        public static final String EXTRA_TITLE = "title";
    }

    public static interface ImageAction {
        /**
         * EXTRA_BROADCAST is a dotted string whose prefix is exactly ACTION_BROADCAST's string. It
         * is declared as a key, though, and ACTION_SERVICE_RECREATE likewise extends
         * ACTION_SERVICE's string.
         */
        public static final String ACTION_BROADCAST = "com.huawei.basic.android.hitalk.ui.basic.image.broadcast";
        public static final String EXTRA_BROADCAST = "com.huawei.basic.android.hitalk.ui.basic.image.broadcast.extra";
        public static final String ACTION_SERVICE = "com.huawei.basic.android.hitalk.ui.basic.image.service";
        public static final String ACTION_SERVICE_RECREATE = "com.huawei.basic.android.hitalk.ui.basic.image.service.recreate";
    }

    public static interface CropImageAction {
        /**
         * The UI modes use every value from 0 to 11 exactly once, but they are declared out of
         * order (6, 7, 8 and 9 to 11 appear further down). The next free mode is 12.
         */
        public static final int MODE_CROP_CONTACT = 0;
        public static final int MODE_CROP_PROFILE = 1;
        public static final int MODE_SEND = 2;
        public static final int MODE_VIEW = 3;
        public static final int MODE_SAVE = 4;
        public static final int MODE_GROUP_INFO_LOGO_PREVIEW = 5;
        public static final int MODE_PREVIEW_EMAIL_ATTACH = 8;

        public static final String ACTION = "com.huawei.basic.android.hitalk.ui.basic.image.CROPIMAGE";
        public static final String EXTRA_IMAGE_PATH = "image_path";
        public static final String EXTRA_BIG_IMAGE_BYTES = "big_image_image_bytes";
        public static final String EXTRA_SMALL_IMAGE_PATH = "small_image_path";
        public static final String EXTRA_UI_MODE = "ui_mode";
        public static final String EXTRA_AASRESULT = "aasresult";
        /**
         * MODE_SAVE_SHARE (6) belongs with the MODE_* codes above even though it is declared among
         * the keys.
         */
        public static final int MODE_SAVE_SHARE = 6;
        public static final String EXTRA_BIG_LOGO_FLAG = "big_logo_flag";
        /**
         * "extra_msg_model" differs from ChatAction.EXTRA_MSG_MODEL ("msg_model"), so the two do
         * not read each other's entries.
         */
        public static final String EXTRA_MSG_MODEL = "extra_msg_model";
        public static final int MODE_SAVE_EMAIL_ATTACH = 7;
        public static final String EXTRA_PIC_LOAD_TYPE = "pic_load_type";
        public static final String EXTRA_IMAGE_BYTES = "image_bytes";
        public static final String EXTRA_TITLE_STRING = "title_string";
        public static final String EXTRA_FRIEND_NICKNAME = "extra_friend_nickname";
        public static final String EXTRA_IMAGE_SAVE_PATH = "save_path";
        public static final String EXTRA_RES_ID = "res_id";
        public static final String EXTRA_TOP_RIGHT_MENU_IS_SHOW = "top_right_menu_is_show";
        public static final String EXTRA_GROUP_ID = "group_id";
        public static final String EXTRA_GROUP_URL = "group_url";

        /**
         * The picture-load types 1 to 3 form a separate set from the UI modes. The value 1 is both
         * EXTRA_PIC_LOAD_TYPE_PATH and MODE_CROP_PROFILE, so its meaning depends on the key it was
         * stored under.
         */
        public static final int EXTRA_PIC_LOAD_TYPE_PATH = 0x01;
        public static final int EXTRA_PIC_LOAD_TYPE_RES = 0x02;
        public static final int EXTRA_PIC_LOAD_TYPE_PROFILE = 0x03;
        public static final int MODE_SAVE_CHAT_BG = 0x09;
        public static final int MODE_CONTACT_LARGE_AVATAR = 10;
        public static final int MODE_SET_PROFILE_AVATAR = 11;

    }

    /** Action defines for ThirdMultiChatActivity active. **/
    public static interface ThirdChatAction extends ChatAction {
        /**
         * Extending ChatAction gives this group the ten request codes and EXTRA_MSG_MODEL. Java
         * allows the parent to be declared later in the file. EXTRA_FRIEND_USER_ID and
         * EXTRA_FRIEND_USER_NICK_NAME equal SingleChatAction's strings.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.THIRD_CHAT";
        public static final String EXTRA_FRIEND_USER_ID = "friend_user_id";
        public static final String EXTRA_FRIEND_USER_NICK_NAME = "friend_user_nick_name";
        public static final String EXTRA_IM_TYPE = "im_type";
    }

    /**
     * Action defines for MultiChatActivity active.
     */
    public static interface MultiChatAction extends ChatAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.MULTI_CHAT";
        /**
         * "group_id" is shared with MapAction.EXTRA_GROUPID, GroupDetailAction and
         * CropImageAction.EXTRA_GROUP_ID.
         */
        public static final String EXTRA_GROUP_ID = "group_id";
        public static final String EXTRA_GROUP_NAME = "group_name";

        /**
         * 0x13 (19) differs from every inherited ChatAction code from 0x2711 to 0x271A, so a
         * handler can separate it from those. It is the same value as
         * SingleChatAction.REQUEST_CODE_TO_CHOOSE_MEMBER_FOR_CHAT.
         */
        public static final int REQUEST_CODE_ADD_GROUP_MEMBER = 0x13;
    }

    /**
     * Action defines for SingleChatFragment active.
     */
    public static interface SingleChatAction extends ChatAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.SINGLE_CHAT";

        public static final String EXTRA_FRIEND_USER_NICK_NAME = "friend_user_nick_name";
        public static final String EXTRA_FRIEND_USER_ID = "friend_user_id";
        /**
         * EXTRA_SEND_SMS is the bare key "sms".
         */
        public static final String EXTRA_SEND_SMS = "sms";
        public static final String EXTRA_CONTACT_ID = "contact_id";
        /** From historyFragment or callingLIstFragment **/
        public static final String CHAT_FROM_FRAGMENT = "chat_from_fragment";

        /**
         * Same value, 0x13, as MultiChatAction.REQUEST_CODE_ADD_GROUP_MEMBER, and outside the
         * inherited 0x2711 to 0x271A range.
         */
        public static final int REQUEST_CODE_TO_CHOOSE_MEMBER_FOR_CHAT = 0x13;
    }

    /**
     * Action defines for chatFragment active.
     */
    public static interface ChatAction {
        /**
         * The ten request codes run consecutively from 0x2711 to 0x271A (10001 to 10010 decimal),
         * so the next free code is 0x271B. Three chat groups inherit them, so a change here shifts
         * the codes in all three.
         */
        public static final int REQUEST_CODE_TO_CHOOSE_MEMBER_FOR_TRANSFER = 0x2711;
        public static final int REQUEST_CODE_RECORD_VIDEO = 0x2712;
        public static final int REQUEST_CODE_SELECT_PICTURE = 0x2713;
        public static final int REQUEST_CODE_SEND_IMAGE = 0x2714;
        public static final int REQUEST_CODE_EXPLORER = 0x2715;
        public static final int REQUEST_CODE_SELECT_CONTACT = 0x2716;
        public static final int REQUEST_CODE_SELECT_VIDEO = 0x2717;
        public static final int REQUEST_CODE_PLAY_VIDEO = 0x2718;
        public static final int REQUEST_CODE_NEW_LOCATION = 0x2719;
        public static final int REQUEST_CODE_CONTACT_SHARE = 0x271A;
        /**
         * MAIN_REFRESH_TOKEN_BD is a dotted broadcast string outside the prefix shared by most
         * actions in this file.
         */
        public static final String MAIN_REFRESH_TOKEN_BD = "com.ae.main.send.refresh.token.broadcast";
        public static final String EXTRA_MSG_MODEL = "msg_model";
    }

    public static interface MainTabAction {
        /**
         * ACTION_MAINTABMIX and EXTRA_FROM_MIX repeat MainPadAction's strings exactly. Only ACTION
         * differs between the two groups.
         */
        public static final String ACTION = "com.huawei.basic.android.hitalk.MAINTAB";
        public static final String ACTION_MAINTABMIX = "com.huawei.basic.android.hitalk.MAINTABMIX";
        public static final String EXTRA_FROM_MIX = "from_mix";

    }

    public static interface FeaturesAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.FEATURES";
        /**
         * EXTRA_SETTING_WHATNEW is the key "whatsnew".
         */
        public static final String EXTRA_SETTING_WHATNEW = "whatsnew";

    }

    public static interface ContactUploadFinishAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.WELCOMETOUPLOADFINISH";
        /**
         * EXTRA_UPLOAD_FINISH and EXTRA_CONTACT_NUM are independent keys.
         */
        public static final String EXTRA_UPLOAD_FINISH = "contact_upload_finish";
        public static final String EXTRA_CONTACT_NUM = "contact_num";

        /**
         * REQUEST_TO_CHAT is 1, the same value as ProfileAction.REQUEST_CODE_BIND_EMAIL.
         */
        public static final int REQUEST_TO_CHAT = 1;

    }

    public static interface ContactUploadAction {
        public static final String ACTION = "com.huawei.basic.android.hitalk.WELCOMETOUPLOAD";
    }

    public static interface LoginAction {

        public static final String ACTION = "com.huawei.basic.android.hitalk.LOGIN";

        /**
         * Six login action strings are declared here, each distinct, so equals tells every login
         * step apart.
         */
        public static final String ACTION_LOGIN_PASSWD = "com.huawei.basic.android.hitalk.ui.login.LOGIN_PASSWD";
        public static final String ACTION_LOGIN_VALIDATE_CODE = "com.huawei.basic.android.hitalk.ui.login.LOGIN_VALIDATE";
        public static final String ACTION_LOGIN_VALIDATE_CODE_FOR_CHECKACCOUNT = "com.huawei.basic.android.hitalk.ui.login.LOGIN_VALIDATE_CODE_FOR_CHECKACCOUNT";
        public static final String ACTION_TEMPRORARY_PWD = "com.huawei.basic.android.hitalk.ui.login.TEMP_PWD";
        public static final String ACTION_LOCKED_ACCOUNT = "com.huawei.basic.android.hitalk.ui.login.LOCKED_ACCOUNT";
        public static final String ACTION_CHECK_ACCOUNT = "com.huawei.basic.android.hitalk.ui.login.CHECK_ACCOUNT";

        public static final String EXTRA_ACCOUNT_STRING = "extra_account_string";
        public static final String EXTRA_HALF_ACCOUNT_STRING = "extra_half_account_string";
        public static final String EXTRA_NICKNAME_STRING = "extra_nickname_string";

        /**
         * "session_id_string" differs from ContactSingleSelectAction.SESSION_ID ("session_id").
         */
        public static final String EXTRA_SESSIONID_STRING = "session_id_string";
        /**
         * Unlike the EXTRA_* keys around it, COUNTRY_CODE holds a literal value rather than a key
         * name.
         */
        public static final String COUNTRY_CODE = "+9715";
        public static final String EXTRA_PASSWORD_STRING = "extra_password_string";
        public static final String EXTRA_FROM_LOGIN = "extra_from_login";
        public static final String EXTRA_ANOTHER_LOGOUT = "extra_another_logout";

    }

    public static interface ErrorDetailAction {

        public static final String ACTION = "com.huawei.basic.hitalk.ui.basic.ERROR_INFO";

        /**
         * EXTRA_ERRORINFO is the camelCase key "errorDetail".
         */
        public static final String EXTRA_ERRORINFO = "errorDetail";
    }

    public static interface RegisterAction {

        public static final String ACTION = "com.huawei.basic.android.hitalk.REGISTER";

        /**
         * The register group's three action strings are distinct, so each matches only its own
         * target.
         */
        public static final String ACTION_TERMS = "com.huawei.basic.android.hitalk.ui.register.TERMS";

        public static final String ACTION_CREATE_ACCOUNT = "com.huawei.basic.android.hitalk.ui.register.CREATE_ACCOUNT";
    }
}
