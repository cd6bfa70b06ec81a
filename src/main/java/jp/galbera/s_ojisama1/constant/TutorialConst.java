/*
 * Defines six string key constants; each value is the prefix PrefKeyTutorial followed by a screen
 * name, so no two keys are equal.
 */
package jp.galbera.s_ojisama1.constant;

public class TutorialConst {

	public static final String PREF_KEY_MENU = "PrefKeyTutorialMenu";
	public static final String PREF_KEY_GACHA = "PrefKeyTutorialGacha";
	public static final String PREF_KEY_STORY = "PrefKeyTutorialStory";
	public static final String PREF_KEY_BIG_EVENT = "PrefKeyTutorialBigEvent";
	public static final String PREF_KEY_WORK = "PrefKeyTutorialWork";
	public static final String PREF_KEY_COMMON_STORY = "PrefKeyTutorialCommonStory";

}
