/*
 * Holds static tables of drawable resource IDs for the story screens. The chapter caption images
 * are indexed by character and chapter, with one shared caption for the leading common page. The
 * story button images come in enabled and disabled sets, indexed by story number 0 to 9.
 * StorySlideView reads the caption tables, and StorySelectImageAdapter reads the button tables.
 */
package jp.galbera.s_ojisama1.gui.story;

import jp.galbera.s_ojisama1.R;

/**
 * Contains only constants, and the callers read the arrays by index.
 */
public class StoryResourceConst {

    /**
     * StorySlideView.setCaption shows this image for page 0, the common page that comes before the
     * first chapter, and for any lower page number.
     */
    public static final int RES_ID_CHAPTER_COMMON = R.drawable.story_text_chapter_0;

    /**
     * The outer index is the character number minus one, with 7 rows, and the inner index is the
     * page number minus one, with 10 entries. For example, setCaption with character 2 and page 3
     * reads [1][2], which is story_text_chapter_2_3. A page above 10 never reaches this table
     * because setCaption skips it, but a character number outside 1 to 7 would index past the
     * outer array.
     */
    public static final int[][] RES_ID_CHAPTER = {
            {
                    R.drawable.story_text_chapter_1_1,
                    R.drawable.story_text_chapter_1_2,
                    R.drawable.story_text_chapter_1_3,
                    R.drawable.story_text_chapter_1_4,
                    R.drawable.story_text_chapter_1_5,
                    R.drawable.story_text_chapter_1_6,
                    R.drawable.story_text_chapter_1_7,
                    R.drawable.story_text_chapter_1_8,
                    R.drawable.story_text_chapter_1_9,
                    R.drawable.story_text_chapter_1_10
            },
            {
                    R.drawable.story_text_chapter_2_1,
                    R.drawable.story_text_chapter_2_2,
                    R.drawable.story_text_chapter_2_3,
                    R.drawable.story_text_chapter_2_4,
                    R.drawable.story_text_chapter_2_5,
                    R.drawable.story_text_chapter_2_6,
                    R.drawable.story_text_chapter_2_7,
                    R.drawable.story_text_chapter_2_8,
                    R.drawable.story_text_chapter_2_9,
                    R.drawable.story_text_chapter_2_10
            },
            {
                    R.drawable.story_text_chapter_3_1,
                    R.drawable.story_text_chapter_3_2,
                    R.drawable.story_text_chapter_3_3,
                    R.drawable.story_text_chapter_3_4,
                    R.drawable.story_text_chapter_3_5,
                    R.drawable.story_text_chapter_3_6,
                    R.drawable.story_text_chapter_3_7,
                    R.drawable.story_text_chapter_3_8,
                    R.drawable.story_text_chapter_3_9,
                    R.drawable.story_text_chapter_3_10
            },
            {
                    R.drawable.story_text_chapter_4_1,
                    R.drawable.story_text_chapter_4_2,
                    R.drawable.story_text_chapter_4_3,
                    R.drawable.story_text_chapter_4_4,
                    R.drawable.story_text_chapter_4_5,
                    R.drawable.story_text_chapter_4_6,
                    R.drawable.story_text_chapter_4_7,
                    R.drawable.story_text_chapter_4_8,
                    R.drawable.story_text_chapter_4_9,
                    R.drawable.story_text_chapter_4_10
            },
            {
                    R.drawable.story_text_chapter_5_1,
                    R.drawable.story_text_chapter_5_2,
                    R.drawable.story_text_chapter_5_3,
                    R.drawable.story_text_chapter_5_4,
                    R.drawable.story_text_chapter_5_5,
                    R.drawable.story_text_chapter_5_6,
                    R.drawable.story_text_chapter_5_7,
                    R.drawable.story_text_chapter_5_8,
                    R.drawable.story_text_chapter_5_9,
                    R.drawable.story_text_chapter_5_10
            },
            {
                    R.drawable.story_text_chapter_6_1,
                    R.drawable.story_text_chapter_6_2,
                    R.drawable.story_text_chapter_6_3,
                    R.drawable.story_text_chapter_6_4,
                    R.drawable.story_text_chapter_6_5,
                    R.drawable.story_text_chapter_6_6,
                    R.drawable.story_text_chapter_6_7,
                    R.drawable.story_text_chapter_6_8,
                    R.drawable.story_text_chapter_6_9,
                    R.drawable.story_text_chapter_6_10
            },
            {
                    R.drawable.story_text_chapter_7_1,
                    R.drawable.story_text_chapter_7_2,
                    R.drawable.story_text_chapter_7_3,
                    R.drawable.story_text_chapter_7_4,
                    R.drawable.story_text_chapter_7_5,
                    R.drawable.story_text_chapter_7_6,
                    R.drawable.story_text_chapter_7_7,
                    R.drawable.story_text_chapter_7_8,
                    R.drawable.story_text_chapter_7_9,
                    R.drawable.story_text_chapter_7_10
            }

    };

    /**
     * Ten enabled button images, indexed by the story id from StorySelectImageAdapter.getItemId,
     * which runs from 0 to 9. Index 0 is story_btn_story_1. The array's length also sets the
     * adapter's item count, so adding or removing an entry changes how many buttons each page
     * shows.
     */
    public static final int[] RES_ID_STORY = {
            R.drawable.story_btn_story_1,
            R.drawable.story_btn_story_2,
            R.drawable.story_btn_story_3,
            R.drawable.story_btn_story_4,
            R.drawable.story_btn_story_5,
            R.drawable.story_btn_story_6,
            R.drawable.story_btn_story_7,
            R.drawable.story_btn_story_8,
            R.drawable.story_btn_story_9,
            R.drawable.story_btn_story_10,
    };

    /**
     * Indexed by the same story id as RES_ID_STORY, so both arrays must keep the same length and
     * order. Otherwise the disabled image would not match the button it replaces, or a locked id
     * could fall outside this array.
     */
    public static final int[] RES_ID_STORY_DISABLED = {
            R.drawable.story_btn_story_1_disabled,
            R.drawable.story_btn_story_2_disabled,
            R.drawable.story_btn_story_3_disabled,
            R.drawable.story_btn_story_4_disabled,
            R.drawable.story_btn_story_5_disabled,
            R.drawable.story_btn_story_6_disabled,
            R.drawable.story_btn_story_7_disabled,
            R.drawable.story_btn_story_8_disabled,
            R.drawable.story_btn_story_9_disabled,
            R.drawable.story_btn_story_10_disabled,
    };

}
