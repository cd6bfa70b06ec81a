/*
 * Typed static read/write accessors over one named preference store, so callers never handle raw
 * key strings or type tags themselves. Every method passes PREF_NAME_S_OJISAMA, a key and, on
 * reads, a PrefUtil type tag to PrefUtil.getPref or PrefUtil.setPref, then casts the returned
 * Object to the expected Java type. Most keys are fixed constants, but some are built at call time
 * by appending ints (an event id, a ranking target, kind and row index) to a prefix, so one prefix
 * covers many stored entries. Mission clear flags pack up to 32 boolean bits per character into a
 * single int and are updated by reading, changing one bit and writing back. The class keeps no
 * state of its own; every call goes through PrefUtil.
 */
package jp.galbera.s_ojisama1.data;

import android.content.Context;

import jp.galbera.s_ojisama1.util.PrefUtil;

/**
 * Holds only constants and static accessors, so it is used without creating an instance, and every
 * value lives in the preference store rather than in memory here.
 */
public class CommonData {

    /**
     * Store name shared by every accessor; changing this string makes all of them read and write a
     * different store, so values saved under the old name would no longer be found.
     */
    public static final String PREF_NAME_S_OJISAMA = "PrefS_Ojisama";
    /**
     * The string values, not the constant names, are what get persisted; changing a string stops
     * existing installs from finding what they already saved under it.
     */
    public static final String PREF_KEY_APP_FOREGROUND = "PrefKeyAppForeGround";
    public static final String PREF_KEY_USER_ID = "PrefKeyUseId";
    public static final String PREF_KEY_TARGET_CHARA = "PrefKeyTargetChara";
    public static final String PREF_KEY_LNAME = "PrefKeyLName";
    public static final String PREF_KEY_FNAME = "PrefKeyFName";
    public static final String PREF_KEY_INTRO = "PrefKeyIntro";
    /**
     * Seven keys, one per character index 0 to 6, each holding an int bitmask of mission clear
     * flags; a chara outside that range makes the array lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] PREF_KEY_MISSION_CLEAR_FLAG = new String[]{
            "PrefKeyMissionClearFlag1",
            "PrefKeyMissionClearFlag2",
            "PrefKeyMissionClearFlag3",
            "PrefKeyMissionClearFlag4",
            "PrefKeyMissionClearFlag5",
            "PrefKeyMissionClearFlag6",
            "PrefKeyMissionClearFlag7",
    };
    public static final String PREF_KEY_LATEST_NEWS_ID = "PrefKeyLatestNewsId";
    public static final String PREF_KEY_LATEST_NEWS_DATE = "PrefKeyLatestNewsDate";
    public static final String PREF_KEY_LATEST_INQUIRY_ID = "PrefKeyLatestInquiryId";
    public static final String PREF_KEY_LATEST_PRESENT_DATE = "PrefKeyLatestPresentDate";
    public static final String PREF_KEY_USER_LATEST_NEWS_ID = "PrefKeyUserLatestNewsId";
    public static final String PREF_KEY_USER_LATEST_NEWS_DATE = "PrefKeyUserLatestNewsDate";
    public static final String PREF_KEY_USER_LATEST_INQUIRY_ID = "PrefKeyUserLatestInquiryId";
    public static final String PREF_KEY_USER_LATEST_PRESENT_DATE = "PrefKeyUserLatestPresentDate";
    /**
     * Prefix ending in an underscore; getUserEventFlag and setUserEventFlag append the int id, so
     * each id gets its own boolean entry.
     */
    public static final String PREF_KEY_USER_EVENT_FLAG = "PrefKeyUserEventFlag_";
    public static final String PREF_KEY_IS_STILL_PLAYING = "PrefKeyIsStillPlaying";
    /**
     * Each of these flags is an independent boolean key; setting one version's flag never changes
     * another's.
     */
    public static final String PREF_KEY_IS_MACRO_KS_V32 = "PrefKeyIsMacroKsV32";
    public static final String PREF_KEY_IS_MACRO_KS_V43 = "PrefKeyIsMacroKsV43";
    public static final String PREF_KEY_IS_MACRO_KS_V55 = "PrefKeyIsMacroKsV55s";
    public static final String PREF_KEY_IS_MACRO_KS_V59 = "PrefKeyIsMacroKsV59s";
    public static final String PREF_KEY_IS_MACRO_KS_V71 = "PrefKeyIsMacroKsV71";
    public static final String PREF_KEY_IS_MACRO_KS_V78 = "PrefKeyIsMacroKsV78";
    public static final String PREF_KEY_IS_MACRO_KS_V81 = "PrefKeyIsMacroKsV81";
    public static final String PREF_KEY_IS_MACRO_KS_V83 = "PrefKeyIsMacroKsV83";
    public static final String PREF_KEY_IS_MACRO_KS_V102 = "PrefKeyIsMacroKsV102";
    public static final String PREF_KEY_IS_MACRO_KS_V110 = "PrefKeyIsMacroKsV110";
    /**
     * Prefix with trailing underscore; the event id is appended in getEventTutorialFlag and
     * setEventTutorialFlag.
     */
    public static final String PREF_KEY_EVENT_TUTORIAL_FLAG = "PrefKeyEventMissionTutorialFlag_";
    public static final String PREF_KEY_IS_EVENT_PLAYING = "PrefKeyIsEventPlaying";
    public static final String PREF_KEY_EVENT_MISSION_PERSON_ID = "PrefKeyEventMissionPersonId";
    public static final String PREF_KEY_EVENT_MISSION_ID = "PrefKeyEventMissionId";
    public static final String PREF_KEY_EVENT_MISSION_REQUIRED_GOLD =
            "PrefKeyEventMissionRequiredGold";
    public static final String PREF_KEY_EVENT_MISSION_GOLD = "PrefKeyEventMissionGold";
    public static final String PREF_KEY_EVENT_STORY_STATE = "PrefKeyEventStoryState";
    public static final String PREF_KEY_TEMP_STATIC_OAD = "PrefKeyTempStaticOad";
    public static final String PREF_KEY_TEMP_OAD = "PrefKeyTempOad";
    public static final String PREF_KEY_BIG_EVENT_STATE = "PrefKeyBigEventState";
    public static final String PREF_KEY_BIG_EVENT_SELECTED_CHAPTER =
            "PrefKeyBigEventSelectedChapter";
    public static final String PREF_KEY_BIG_EVENT_ID = "PrefKeyBigEventId";
    public static final String PREF_KEY_BIG_EVENT_PRESENT_STORY_URL =
            "PrefKeyBigEventPresentStoryUrl";
    public static final String PREF_KEY_BIG_EVENT_PRESENT_HELP_TEXT =
            "PrefKeyBigEventPresentHelpText";
    public static final String PREF_KEY_BIG_EVENT_PRESENT_IMAGE_URL =
            "PrefKeyBigEventPresentImageUrl";
    public static final String PREF_KEY_COMMON_STORY_PROGRESS =
            "PrefKeyCommonStoryProgress";
    public static final String PREF_KEY_COMMON_STORY_NUM = "PrefKeyCommonStoryNum";
    public static final String PREF_KEY_VIBRATION_OFF = "PrefKeyVibrationOff";
    public static final String PREF_KEY_SENT_SERVER_GCM_KEY = "PrefKeySentServerGcmKey";
    public static final String PREF_KEY_READ_USER_POLICY = "PrefKeyReadUserPolicy";
    /**
     * Date kept as a String, so any parsing or format rule belongs to the callers.
     */
    public static final String PREF_KEY_MINIGAME_PHYSICAL_BASE_DATE =
            "PrefKeyMinigamePhysicalBaseDate";
    /**
     * This prefix has no trailing underscore; the recover-millis accessors insert "_" before the
     * index themselves.
     */
    public static final String PREF_KEY_MINIGAME_PHYSICAL_RECOVER_MILLIS =
            "PrefKeyMinigamePhysicalRecoverMillis";
    public static final String PREF_KEY_MINIGAME_PREVIOUS_SPOKE_DATE =
            "PrefKeyMinigamePreviousSpokeDate";
    public static final String PREF_KEY_MINIGAME_SPEAK_STRING = "PrefKeyMinigameSpeakString";
    /**
     * The three ranking prefixes end in an underscore and receive target, "_" and kind (plus "_"
     * and a row index for the data key) at call time.
     */
    public static final String PREF_KEY_MINIGAME_PREVIOUS_RANKING_DATE =
            "PrefKeyMinigamePreviousRankingDate_";
    public static final String PREF_KEY_MINIGAME_PREVIOUS_RANKING_MYRANK =
            "PrefKeyMinigamePreviousRankingMyrank_";
    public static final String PREF_KEY_MINIGAME_PREVIOUS_RANKING_DATA =
            "PrefKeyMinigamePreviousRankingData_";
    public static final String PREF_KEY_MINIGAME_STATE = "PrefKeyMinigameState";
    public static final String PREF_KEY_IS_BACKGROUND_FOR_DAU = "PrefKeyIsBackgroundForDau";
    public static final String PREF_KEY_IS_INITIAL_LAUNCH_FOR_CPI = "PrefKeyIsInitialLaunchForCpi";

    /**
     * The (boolean) cast on the Object from getPref first casts to Boolean and then unboxes, so
     * PrefUtil must return a Boolean for TYPE_BOOLEAN; any other type throws ClassCastException.
     */
    public static boolean getAppForeground(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_APP_FOREGROUND, PrefUtil.TYPE_BOOLEAN);
    }

    public static void setAppForeground(Context context, boolean isAppForeground) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_APP_FOREGROUND,
                isAppForeground);
    }

    /**
     * Returns whatever String object PrefUtil yields for TYPE_STRING; the cast adds no conversion.
     */
    public static String getUserId(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_USER_ID, PrefUtil.TYPE_STRING);
    }

    public static void setUserId(Context context, String userId) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_USER_ID, userId);
    }

    /**
     * (int) on an Object casts to Integer and unboxes, which behaves the same as the (Integer)
     * casts used in the news and inquiry getters.
     */
    public static int getTargetId(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_TARGET_CHARA,
                PrefUtil.TYPE_INT);
    }

    public static void setTargetId(Context context, int charaNum) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_TARGET_CHARA, charaNum);
    }

    public static String getLname(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LNAME,
                PrefUtil.TYPE_STRING);
    }

    public static void setLname(Context context, String lname) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LNAME, lname);
    }

    public static String getFname(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_FNAME,
                PrefUtil.TYPE_STRING);
    }

    public static void setFname(Context context, String fname) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_FNAME, fname);
    }

    public static String getIntro(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_INTRO,
                PrefUtil.TYPE_STRING);
    }

    public static void setIntro(Context context, String fname) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_INTRO, fname);
    }

    /**
     * Reads the character's packed int and tests bit num. Example: stored value 5 (binary 101)
     * gives true for num 0 and num 2 and false for num 1.
     */
    public static boolean getMissionClearFlag(Context context, int chara, int num) {
        Integer value = (Integer) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MISSION_CLEAR_FLAG[chara], PrefUtil.TYPE_INT);
        // Java masks an int shift count to its low 5 bits, so num 32 tests the same bit as num 0
        // and only 0 to 31 map to distinct flags.
        return ((value >> num) & 0x01) == 1;
    }

    /**
     * Changes one flag while keeping the other bits of the same character's int unchanged.
     */
    public static void setMissionClearFlag(Context context, int chara, int num,
                                           boolean clear) {
        // The current value must be read first; writing only the new bit would erase every other
        // mission flag for this character.
        Integer value = (Integer) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MISSION_CLEAR_FLAG[chara], PrefUtil.TYPE_INT);
        // OR sets the bit and AND with the inverted mask clears it. Example: 5 with num 1 set
        // gives 7; 7 with num 0 cleared gives 6. Setting an already set bit, or clearing an
        // already clear one, leaves the value as it was.
        if (clear)
            value |= 0x01 << num;
        else
            value &= ~(0x01 << num);
        // Writes the whole int back under the same key, so all of the character's flags are
        // persisted together.
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_MISSION_CLEAR_FLAG[chara],
                value);
    }

    /**
     * The (Integer) cast followed by unboxing to int requires PrefUtil to return an Integer for
     * TYPE_INT.
     */
    public static int getLatestNewsId(Context context) {
        return (Integer) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_NEWS_ID,
                PrefUtil.TYPE_INT);
    }

    public static void setLatestNewsId(Context context, int id) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_NEWS_ID,
                id);
    }

    /**
     * Dates are stored as opaque Strings; no format is checked or enforced here.
     */
    public static String getLatestNewsDate(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_NEWS_DATE,
                PrefUtil.TYPE_STRING);
    }

    public static void setLatestNewsDate(Context context, String date) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_NEWS_DATE,
                date);
    }

    public static int getLatestInquiryId(Context context) {
        return (Integer) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_INQUIRY_ID,
                PrefUtil.TYPE_INT);
    }

    public static void setLatestInquiryId(Context context, int id) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_INQUIRY_ID,
                id);
    }

    public static String getLatestPresentDate(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_PRESENT_DATE,
                PrefUtil.TYPE_STRING);
    }

    /**
     * Writes the same key that getLatestPresentDate reads.
     */
    public static void setLatestPresetnDate(Context context, String date) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_LATEST_PRESENT_DATE,
                date);
    }

    /**
     * The "user latest" keys are separate from the plain "latest" keys above, so writing one id or
     * date never updates its counterpart; any comparison between the two is left to callers.
     */
    public static int getUserLatestNewsId(Context context) {
        return (Integer) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_USER_LATEST_NEWS_ID, PrefUtil.TYPE_INT);
    }

    public static void setUserLatestNewsId(Context context, int id) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_USER_LATEST_NEWS_ID, id);
    }

    public static String getUserLatestNewsDate(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_USER_LATEST_NEWS_DATE,
                PrefUtil.TYPE_STRING);
    }

    public static void setUserLatestNewsDate(Context context, String date) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_USER_LATEST_NEWS_DATE, date);
    }

    public static int getUserLatestInquiryId(Context context) {
        return (Integer) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_USER_LATEST_INQUIRY_ID, PrefUtil.TYPE_INT);
    }

    public static void setUserLatestInquiryId(Context context, int id) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_USER_LATEST_INQUIRY_ID, id);
    }

    public static String getUserLatestPresentDate(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_USER_LATEST_PRESENT_DATE, PrefUtil.TYPE_STRING);
    }

    /**
     * Writes the same key that getUserLatestPresentDate reads.
     */
    public static void setUserLatestPresetnDate(Context context, String date) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_USER_LATEST_PRESENT_DATE, date);
    }

    /**
     * Key is the prefix plus the decimal id. Example: id 3 reads "PrefKeyUserEventFlag_3".
     * Negative ids produce keys such as "PrefKeyUserEventFlag_-1".
     */
    public static boolean getUserEventFlag(Context context, int id) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_USER_EVENT_FLAG + id, PrefUtil.TYPE_BOOLEAN);
    }

    public static void setUserEventFlag(Context context, int id, boolean value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_USER_EVENT_FLAG + id, value);
    }

    public static boolean getIsStillPlaying(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_STILL_PLAYING,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsStillPlaying(Context context, boolean isStillPlaying) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_STILL_PLAYING, isStillPlaying);
    }

    /**
     * Each getter in this group reads one version's flag, with the same Boolean cast requirement
     * as getAppForeground.
     */
    public static boolean getIsMacroKsV32(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V32,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV32(Context context, boolean macroKsV32) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V32, macroKsV32);
    }

    public static boolean getIsMacroKsV43(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V43,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV43(Context context, boolean macroKsV43) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V43, macroKsV43);
    }

    public static boolean getIsMacroKsV55(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V55,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV55(Context context, boolean macroKsV55) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V55, macroKsV55);
    }

    public static boolean getIsMacroKsV59(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V59,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV59(Context context, boolean macroKsV59) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V59, macroKsV59);
    }

    public static boolean getIsMacroKsV71(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V71,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV71(Context context, boolean macroKs) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V71, macroKs);
    }

    public static boolean getIsMacroKsV78(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V78,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV78(Context context, boolean macroKs) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V78, macroKs);
    }

    public static boolean getIsMacroKsV81(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V81,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV81(Context context, boolean macroKs) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V81, macroKs);
    }

    public static boolean getIsMacroKsV83(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V83,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV83(Context context, boolean macroKs) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V83, macroKs);
    }

    public static boolean getIsMacroKsV102(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_IS_MACRO_KS_V102, PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV102(Context context, boolean macroKs) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V102, macroKs);
    }

    public static boolean getIsMacroKsV110(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_IS_MACRO_KS_V110, PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsMacroKsV110(Context context, boolean macroKs) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_MACRO_KS_V110, macroKs);
    }

    /**
     * Example: id 12 reads "PrefKeyEventMissionTutorialFlag_12"; each event id keeps its own
     * tutorial flag.
     */
    public static boolean getEventTutorialFlag(Context context, int id) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_EVENT_TUTORIAL_FLAG + id, PrefUtil.TYPE_BOOLEAN);
    }

    public static void setEventTutorialFlag(Context context, int id, boolean value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_TUTORIAL_FLAG + id,
                value);
    }

    public static boolean getIsEventPlaying(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_EVENT_PLAYING,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsEventPlaying(Context context, boolean isEventPlaying) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_EVENT_PLAYING,
                isEventPlaying);
    }

    /**
     * Person id, mission id, required gold and gold are four separate keys with separate setters;
     * a caller updating the whole mission must call each setter, since nothing here writes them as
     * a group.
     */
    public static int getEventMissionPersonId(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_MISSION_PERSON_ID,
                PrefUtil.TYPE_INT);
    }

    public static void setEventMissionPersonId(Context context, int value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_MISSION_PERSON_ID, value);
    }

    public static int getEventMissionId(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_MISSION_ID,
                PrefUtil.TYPE_INT);
    }

    public static void setEventMissionId(Context context, int value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_MISSION_ID, value);
    }

    /**
     * Required gold and current gold are stored side by side but never compared here; any progress
     * check happens in the caller.
     */
    public static int getEventMissionRequiredGold(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_EVENT_MISSION_REQUIRED_GOLD, PrefUtil.TYPE_INT);
    }

    public static void setEventMissionRequiredGold(Context context, int value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_MISSION_REQUIRED_GOLD, value);
    }

    public static int getEventMissionGold(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_MISSION_GOLD,
                PrefUtil.TYPE_INT);
    }

    public static void setEventMissionGold(Context context, int value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_MISSION_GOLD, value);
    }

    public static int getEventStoryState(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_STORY_STATE,
                PrefUtil.TYPE_INT);
    }

    public static void setEventStoryState(Context context, int value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_EVENT_STORY_STATE, value);
    }

    /**
     * The static flag is a boolean and the plain value an int, under two distinct keys, so the
     * getter casts differ.
     */
    public static boolean getTempStaticOad(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_TEMP_STATIC_OAD,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setTempStaticOad(Context context, boolean tempStaticOad) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_TEMP_STATIC_OAD, tempStaticOad);
    }

    public static int getTempOad(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_TEMP_OAD,
                PrefUtil.TYPE_INT);
    }

    public static void setTempOad(Context context, int value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_TEMP_OAD, value);
    }

    /**
     * Big-event fields are independent entries; the state int's meaning is not decoded anywhere in
     * this class.
     */
    public static int getBigEventState(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_STATE,
                PrefUtil.TYPE_INT);
    }

    public static void setBigEventState(Context context, int value) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_STATE, value);
    }

    public static int getBigEventSelectedChapter(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_BIG_EVENT_SELECTED_CHAPTER, PrefUtil.TYPE_INT);
    }

    public static void setBigEventSelectedChapter(Context context, int chapter) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_SELECTED_CHAPTER,
                chapter);
    }

    public static int getBigEventId(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_ID,
                PrefUtil.TYPE_INT);
    }

    public static void setBigEventId(Context context, int chapter) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_ID,
                chapter);
    }

    /**
     * URLs and help text are stored verbatim as Strings with no validation.
     */
    public static String getBigEventPresentStoryUrl(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_BIG_EVENT_PRESENT_STORY_URL, PrefUtil.TYPE_STRING);
    }

    /**
     * Writes the key that getBigEventPresentStoryUrl reads.
     */
    public static void setBigEventPresentPresentStoryUrl(Context context, String url) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_PRESENT_STORY_URL, url);
    }

    public static String getBigEventPresentHelpText(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_BIG_EVENT_PRESENT_HELP_TEXT, PrefUtil.TYPE_STRING);
    }

    public static void setBigEventPresentHelpText(Context context, String text) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_PRESENT_HELP_TEXT, text);
    }

    public static String getBigEventPresentImageUrl(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_BIG_EVENT_PRESENT_IMAGE_URL, PrefUtil.TYPE_STRING);
    }

    public static void setBigEventPresentImageUrl(Context context, String url) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_BIG_EVENT_PRESENT_IMAGE_URL, url);
    }

    /**
     * Progress and count live under separate keys; nothing here keeps progress within the count.
     */
    public static int getCommonStoryProgress(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_COMMON_STORY_PROGRESS, PrefUtil.TYPE_INT);
    }

    public static void setCommonStoryProgress(Context context, int progress) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_COMMON_STORY_PROGRESS,
                progress);
    }

    public static int getCommonStoryNum(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_COMMON_STORY_NUM,
                PrefUtil.TYPE_INT);
    }

    public static void setCommonStoryNum(Context context, int num) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_COMMON_STORY_NUM,
                num);
    }

    /**
     * Stores the raw boolean passed to setVibrationOff; this class attaches no meaning to true or
     * false.
     */
    public static boolean getVibrationOff(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_VIBRATION_OFF,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setVibrationOff(Context context, boolean onOff) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_VIBRATION_OFF,
                onOff);
    }

    /**
     * A single boolean entry recording what setSentServerGcmKey was last given.
     */
    public static boolean getSentServerGcmKey(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_SENT_SERVER_GCM_KEY, PrefUtil.TYPE_BOOLEAN);
    }

    public static void setSentServerGcmKey(Context context, boolean sent) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_SENT_SERVER_GCM_KEY, sent);
    }

    public static boolean getReadUserPolicy(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_READ_USER_POLICY, PrefUtil.TYPE_BOOLEAN);
    }

    public static void setReadUserPolicy(Context context, boolean read) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_READ_USER_POLICY, read);
    }

    /**
     * Kept as a String like the other dates, so interpretation is up to callers.
     */
    public static String getMinigamePhysicalBaseDate(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PHYSICAL_BASE_DATE, PrefUtil.TYPE_STRING);
    }

    public static void setMinigamePhysicalBaseDate(Context context, String date) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PHYSICAL_BASE_DATE,
                date);
    }

    /**
     * Key is the prefix plus "_" plus index. Example: index 3 reads
     * "PrefKeyMinigamePhysicalRecoverMillis_3". The (long) cast requires a Long from PrefUtil for
     * TYPE_LONG.
     */
    public static long getMinigamePhysicalRecoverMillis(Context context, int index) {
        return (long) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PHYSICAL_RECOVER_MILLIS + "_" + index, PrefUtil.TYPE_LONG);
    }

    /**
     * Must use the same index as the matching getter; a different index creates a separate entry
     * instead of overwriting.
     */
    public static void setMinigamePhysicalRecoverMillis(Context context, int index, long
            millis) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PHYSICAL_RECOVER_MILLIS + "_" + index, millis);
    }

    /**
     * Date stored as a String, read and written under one fixed key.
     */
    public static String getMinigamePreviousSpokeDate(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_SPOKE_DATE, PrefUtil.TYPE_STRING);
    }

    public static void setMinigamePreviousSpokeDate(Context context, String date) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_SPOKE_DATE,
                date);
    }

    /**
     * One String entry; each call to setMinigameSpeakString replaces the previous one.
     */
    public static String getMinigameSpeakString(Context context) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_SPEAK_STRING, PrefUtil.TYPE_STRING);
    }

    public static void setMinigameSpeakString(Context context, String str) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_MINIGAME_SPEAK_STRING, str);
    }

    /**
     * Example: target 2, kind 1 reads "PrefKeyMinigamePreviousRankingDate_2_1". The "_" between
     * the ints keeps target 1, kind 11 ("_1_11") apart from target 11, kind 1 ("_11_1").
     */
    public static String getMinigamePreviousRankingDate(Context context, int target, int kind) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_RANKING_DATE + target + "_" + kind, PrefUtil.TYPE_STRING);
    }

    public static void setMinigamePreviousRankingDate(
            Context context, int target, int kind, String date) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_RANKING_DATE + target + "_" + kind, date);
    }

    /**
     * Uses the same target and kind suffix scheme as the ranking date, so a caller reaches
     * matching entries by passing the same pair.
     */
    public static int getMinigamePreviousRankingMyrank(Context context, int target, int kind) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_RANKING_MYRANK + target + "_" + kind,
                PrefUtil.TYPE_INT);
    }

    public static void setMinigamePreviousRankingMyrank(Context context, int target, int kind,
                                                        int my_rank) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_RANKING_MYRANK + target + "_" + kind, my_rank);
    }

    /**
     * Each ranking row is its own entry. Example: target 2, kind 1, index 0 reads
     * "PrefKeyMinigamePreviousRankingData_2_1_0". Nothing in this class records how many indexes
     * were written.
     */
    public static String getMinigamePreviousRankingData(Context context, int target, int kind,
                                                        int index) {
        return (String) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_RANKING_DATA + target + "_" + kind + "_" + index,
                PrefUtil.TYPE_STRING);
    }

    /**
     * Writing a row replaces only that index's entry; rows at higher indexes from an earlier,
     * longer ranking stay stored.
     */
    public static void setMinigamePreviousRankingData(Context context, int target, int kind,
                                                      int index, String data) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA,
                PREF_KEY_MINIGAME_PREVIOUS_RANKING_DATA + target + "_" + kind + "_" + index,
                data);
    }

    /**
     * Single int entry; state values are assigned and interpreted by callers.
     */
    public static int getMinigameState(Context context) {
        return (int) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_MINIGAME_STATE,
                PrefUtil.TYPE_INT);
    }

    public static void setMinigameState(Context context, int state) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_MINIGAME_STATE, state);
    }

    /**
     * Boolean entry read with the same Boolean cast requirement as the other flags.
     */
    public static boolean getIsBackgroundForDau(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_BACKGROUND_FOR_DAU,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsBackgroundForDau(Context context, boolean isBackgroundForDau) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_BACKGROUND_FOR_DAU, isBackgroundForDau);
    }

    /**
     * Boolean entry; this class neither initializes nor clears it, so its value is whatever was
     * last written through setIsInitialLaunchForCpi.
     */
    public static boolean getIsInitialLaunchForCpi(Context context) {
        return (boolean) PrefUtil.getPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_INITIAL_LAUNCH_FOR_CPI,
                PrefUtil.TYPE_BOOLEAN);
    }

    public static void setIsInitialLaunchForCpi(Context context, boolean isInitialLaunchForCpi) {
        PrefUtil.setPref(context, PREF_NAME_S_OJISAMA, PREF_KEY_IS_INITIAL_LAUNCH_FOR_CPI, isInitialLaunchForCpi);
    }
}
