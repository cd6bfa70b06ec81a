/*
 * Inflates a fixed layout with seven image slots, fills each slot with the matching character
 * drawable and reports a tap as the slot's index to a registered listener. image_id and res_id are
 * parallel arrays read with the same index. The listener must be set with
 * setOnCharacterSelectedListener before any tap is handled, because the click handler calls it
 * directly.
 */
package jp.galbera.s_ojisama1.gui.chara;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.galbera.s_ojisama1.R;

public class CharacterSelectView extends LinearLayout {

    private OnCharacterSelectedListener mListener;

    /**
     * These are the slot view ids in layout order. This array must keep the same length and order
     * as res_id.
     */
    int[] image_id = new int[]{
    R.id.character_select_view_image1,
    R.id.character_select_view_image2,
    R.id.character_select_view_image3,
    R.id.character_select_view_image4,
    R.id.character_select_view_image5,
    R.id.character_select_view_image6,
    R.id.character_select_view_image7,
    };
    int[] res_id = new int[]{
        R.drawable.targetchange_chara_1,
        R.drawable.targetchange_chara_2,
        R.drawable.targetchange_chara_3,
        R.drawable.targetchange_chara_4,
        R.drawable.targetchange_chara_5,
        R.drawable.targetchange_chara_6,
        R.drawable.targetchange_chara_7,
    };

    private View mView;

    public CharacterSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater
          = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then attached as this view's only child.
        mView = layoutInflater.inflate(R.layout.character_select_view, null);
        addView(mView);
        for (int i = 0; i < image_id.length; i++) {
            // The anonymous listener needs a final copy of the loop index. For example, tapping
            // the third slot reports 2.
            final int ii = i;
            ImageView image = (ImageView) mView.findViewById(image_id[i]);
            image.setImageResource(res_id[i]);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelected(ii);
                }});
        }
    }

    public void setOnCharacterSelectedListener(OnCharacterSelectedListener listener) {
        mListener = listener;
    }
}
