/*
 * Backs a grid of ten chapter buttons. For each button it decides whether it is enabled, shows the
 * mission image or shows a blinking NEW mark, and what a tap does. mChapter and mStory describe
 * progress, while mData and mEndingData are passed on to the story or ending screens. A tap plays
 * a sound and, once the sound ends, either opens the mission, fetches premium data and opens
 * StoryActivity, or for the last chapter may open EndingSelectActivity. mContext must be an
 * Activity, a BaseActivity and a TransitableActivity for the casts used here.
 */
package jp.galbera.s_ojisama1.gui.episode;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.TransitableActivity;
import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class EpisodeSelectImageAdapter extends BaseAdapter {

    private final int CHAPTER_MAX_NUM = 10;
    private Context mContext;
    private int mChapter;
    private int mStory;
    private Button mBtnChapter;
    private ImageView mImageNew;

    private ViewStoryXmlData mData;
    private GetEndingXmlData mEndingData;

    public EpisodeSelectImageAdapter(Context context, int chapter, int story, ViewStoryXmlData data, GetEndingXmlData endingData) {
        mContext = context;
        mChapter = chapter;
        mStory = story;
        mData = data;
        mEndingData = endingData;
    }

    @Override
    public int getCount() {
        return CHAPTER_MAX_NUM;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Maps a grid position to a chapter id so that, in two columns, the left column reads 0 to
        // 4 downward and the right column reads 5 to 9. Examples: position 0 gives 0, 1 gives 5, 2
        // gives 1, 8 gives 4 and 9 gives 9.
        return position % 2 == 0 ? position / 2 : position / 2 + 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.episode_button_content, null);
        }
        // These fields are overwritten on every getView call, so they refer only to the view being
        // bound now.
        mBtnChapter = (Button) convertView.findViewById(R.id.episode_button_content_image);
        mImageNew = (ImageView) convertView.findViewById(R.id.episode_image_new);
        // The NEW mark and its blink are reset first, because a recycled view may carry them over
        // from another chapter.
        mImageNew.setVisibility(View.INVISIBLE);
        mImageNew.clearAnimation();
        int res = EpisodeResourceConst.CHAPTER[(int)getItemId(position)];
        mBtnChapter.setBackgroundResource(res);
        // A chapter is unlocked when it is chapter 0 with no progress, below mChapter, or the new
        // chapter. Example: mChapter 3 and mStory 10 unlock ids 0 to 2 and mark id 3 as new. With
        // any other mStory, only ids 0 to 2 are unlocked.
        if ((mChapter == 0 && getItemId(position) == 0) ||
        		getItemId(position) < mChapter || isNewChapter(position)) {

            boolean isMission = false;
            int missionIndex = EpisodeResourceConst.getUnclearedMissionIndex(mContext, (int)getItemId(position));
            // The check id+1 > mChapter means id >= mChapter, so missions appear only at or beyond
            // current progress. Example: with mChapter 4, id 4 shows mission 1 if it is uncleared,
            // while id 2 stays a normal chapter.
            isMission = (missionIndex >= 0) && ((int)getItemId(position) + 1 > mChapter);
            if (isMission) {
                mBtnChapter.setBackgroundResource(EpisodeResourceConst.MISSION);
                mBtnChapter.setEnabled(true);
                mBtnChapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Se.getInstance().play(mContext, R.raw.appli01b, new OnSeCompleteListener() {
                            @Override
                            public void onSeComplete() {
                                ((BaseActivity)mContext).transitToMission(CommonData.getTargetId(mContext) - 1, missionIndex, true);
                            }});
                    }
                });
            } else {
                mBtnChapter.setEnabled(true);
                mBtnChapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Se.getInstance().play(mContext, R.raw.appli01b, new OnSeCompleteListener() {
                            @Override
                            public void onSeComplete() {
                                // For the last chapter, when midFlow is "true", premium data is
                                // fetched and the story opens at page 9 with the ending data.
                                // Otherwise the ending select screen opens. When mEndingData is
                                // null, the tap does nothing after the sound.
                                if (getItemId(position) == 9) {
                                    if (mEndingData != null) {
                                        if (mEndingData.getMidFlow() != null && mEndingData.getMidFlow().equals("true")) {
                                            final GetPremiumXmlData premiumData = new GetPremiumXmlData();
                                            ((BaseActivity)mContext).executeApi(
                                                    ApiUrlRequest.getGetPremiumUrl(
                                                            CommonData.getUserId(mContext),
                                                            CommonData.getTargetId(mContext)),
                                                    new GetPremiumXmlParser(),
                                                    premiumData,
                                                    mContext,
                                                    -1,
                                                    null,
                                                    new XmlResourceManager.OnXmlDownloadedListener() {
                                                @Override
                                                public void onDownloaded() {
                                                    ((TransitableActivity)mContext).transit(
                                                            "StoryActivity",
                                                            "ExtraStoryViewStory", mData,
                                                            "ExtraStoryPremium", premiumData,
                                                            "ExtraStoryEnding", mEndingData,
                                                            "ExtraStoryInitialPage", (int)getItemId(position),
                                                            true);
                                                }});
                                        } else {
                                            ((TransitableActivity)mContext).transit("EndingSelectActivity", "ExtraEndingSelect", mEndingData);
                                        }
                                    }
                                } else {
                                    // For the other chapters, premium data is always fetched
                                    // first. The ending data is added to the transition only when
                                    // midFlow is "true".
                                    final GetPremiumXmlData premiumData = new GetPremiumXmlData();
                                    ((BaseActivity)mContext).executeApi(
                                            ApiUrlRequest.getGetPremiumUrl(CommonData.getUserId(mContext), CommonData.getTargetId(mContext)),
                                            new GetPremiumXmlParser(),
                                            premiumData,
                                            mContext,
                                            -1,
                                            null,
                                            new XmlResourceManager.OnXmlDownloadedListener() {
                                            @Override
                                            public void onDownloaded() {
                                                if (mEndingData != null) {
                                                    if (mEndingData.getMidFlow() != null && mEndingData.getMidFlow().equals("true")) {
                                                        ((TransitableActivity)mContext).transit(
                                                                "StoryActivity",
                                                                "ExtraStoryViewStory", mData,
                                                                "ExtraStoryPremium", premiumData,
                                                                "ExtraStoryEnding", mEndingData,
                                                                "ExtraStoryInitialPage", (int)getItemId(position), true);
                                                    } else {
                                                        ((TransitableActivity)mContext).transit(
                                                                "StoryActivity",
                                                                "ExtraStoryViewStory", mData,
                                                                "ExtraStoryPremium", premiumData,
                                                                "ExtraStoryInitialPage", (int)getItemId(position), true);
                                                    }
                                                } else {
                                                    ((TransitableActivity)mContext).transit("StoryActivity", "ExtraStoryViewStory", mData, "ExtraStoryPremium", premiumData, "ExtraStoryInitialPage", (int)getItemId(position), true);
                                                }
                                            }});
                                }
                            }});
                    }
                });
                // The NEW mark is reached only on the normal, non-mission unlocked path.
                if (this.isNewChapter(position)) {
                    // 最終章で midFlow が "true" の場合は NEW を表示しない
                    if (!(getItemId(position) == 9 && mEndingData != null && mEndingData.getMidFlow() != null && mEndingData.getMidFlow().equals("true"))) {

                        mImageNew.setImageResource(R.drawable.common_new);
                        mImageNew.setVisibility(View.VISIBLE);
                        AnimUtil.setBlink(mImageNew);
                    }
                }
            }
        } else {
            // A locked chapter keeps the chapter image set above but is disabled.
            mBtnChapter.setEnabled(false);
        }

        return convertView;
    }

    private boolean isNewChapter(int position) {
        // Because && binds tighter than ||, this is true for id 0 when mChapter is 0, or when the
        // id equals mChapter and mStory is 10. Example: mChapter 2 with mStory 10 marks id 2
        // (position 4) as new.
        return (mChapter == 0 && getItemId(position) == 0) || getItemId(position) == mChapter && mStory == 10;
    }
}
