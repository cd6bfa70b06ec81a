/*
 * Holds the static drawable tables for the episode screen, plus a lookup that maps chapter ids to
 * uncleared mission slots for the current target.
 */
package jp.galbera.s_ojisama1.gui.episode;

import android.content.Context;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.data.CommonData;

public class EpisodeResourceConst {

    /**
     * Only chapter ids 2, 4, 6 and 8 have missions, at index itemId/2-1 (2 gives 0, 8 gives 3).
     * The method returns -1 when that mission is already cleared for the current target (target id
     * minus one), and for every other id.
     */
    public static int getUnclearedMissionIndex(Context context, int itemId) {
        switch (itemId) {
        case 2:
        case 4:
        case 6:
        case 8:
            int missionIndex = itemId / 2 - 1;
            if (CommonData.getMissionClearFlag(context,
                    CommonData.getTargetId(context) - 1, missionIndex)) {
                return -1;
            }
            return missionIndex;
        default:
        }
        return -1;
    }

    public static final int MISSION = R.drawable.episode_image_chapter_mission;

    public static final int[] TITLE = {
        R.drawable.episode_image_title_1,
        R.drawable.episode_image_title_2,
        R.drawable.episode_image_title_3,
        R.drawable.episode_image_title_4,
        R.drawable.episode_image_title_5,
        R.drawable.episode_image_title_6,
        R.drawable.episode_image_title_7,
    };
    /**
     * The table is indexed by chapter id 0 to 9, matching the ten cells of
     * EpisodeSelectImageAdapter.
     */
    public static final int[] CHAPTER = {
        R.drawable.episode_image_chapter_1,
        R.drawable.episode_image_chapter_2,
        R.drawable.episode_image_chapter_3,
        R.drawable.episode_image_chapter_4,
        R.drawable.episode_image_chapter_5,
        R.drawable.episode_image_chapter_6,
        R.drawable.episode_image_chapter_7,
        R.drawable.episode_image_chapter_8,
        R.drawable.episode_image_chapter_9,
        R.drawable.episode_image_chapter_10,
    };
}
