/*
 * Supplies a fixed set of six character images to a GridView. Each cell is an ImageView whose size
 * and vertical padding come from base dimensions scaled by a display factor. The grid asks
 * getCount for the number of cells, then calls getView for each position. A new ImageView is sized
 * only when no recycled view is passed in, so on reuse only the image changes.
 */
package jp.galbera.s_ojisama1.gui.chara;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class CharacterImageAdapter extends BaseAdapter {

    private final int GRID_WIDTH  = 155;
    private final int GRID_HEIGHT = 194;
    private final int PADDING_HEIGHT = 5;

    private int[] resId = {
            R.drawable.targetchange_chara_1,
            R.drawable.targetchange_chara_2,
            R.drawable.targetchange_chara_3,
            R.drawable.targetchange_chara_4,
            R.drawable.targetchange_chara_5,
            R.drawable.targetchange_chara_6,
    };

    private Context mContext;

    public CharacterImageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The hard-coded count of 6 matches the length of resId; a larger count would index past
        // resId in getView.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            int width = GRID_WIDTH;
            int height = GRID_HEIGHT;
            int padding = PADDING_HEIGHT;
            float f = DisplayUtil.getDisplayWidth(mContext);
            // A factor that is not positive keeps the unscaled base sizes. Example: f = 3 gives a
            // scale of 2, so the cell is 310x388 with 10 pixels of padding above and below.
            if (f > 0) {
                width = (int)(GRID_WIDTH * (f / 1.5f));
                height = (int)(GRID_HEIGHT * (f / 1.5f));
                padding = (int)(PADDING_HEIGHT * (f / 1.5f));
            }
            convertView = imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(width, height));
            imageView.setPadding(0, padding, 0, padding);
        } else {
            imageView = (ImageView) convertView;
        }

        // The image is set on every call, including reused views, because a recycled view may
        // still show another position's image.
        imageView.setImageResource(resId[position]);

        return imageView;
    }

}
