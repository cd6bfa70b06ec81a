/*
 * Feeds one page of four coin item images to a grid. Page p shows entries p*4 through p*4+3 of
 * CoinItemResourceConst.RES_ID. New ImageViews get padding scaled by the display density, and
 * reused views keep the padding they already have.
 */
package jp.galbera.s_ojisama1.gui.coin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.galbera.s_ojisama1.constant.CoinItemResourceConst;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class CoinImageAdapter extends BaseAdapter {

    private Context mContext;
    private int mPage;
    private final int PADDING_WIDTH = 2;
    private final int PADDING_HEIGHT = 8;
    private final int COIN_NUM = 4;

    public CoinImageAdapter(Context context, int page) {
        mContext = context;
        mPage = page;
    }

    @Override
    public int getCount() {
        return COIN_NUM;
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
        if (convertView == null) {
            ImageView imageView = new ImageView(mContext);
            convertView = imageView;
            float f = DisplayUtil.getDisplayDesity(mContext);
            // The base padding is 2 horizontally and 8 vertically, multiplied by density. Example:
            // density 2 gives 4 and 16 pixels.
            imageView.setPadding(
                    (int)(PADDING_WIDTH * f), (int)(PADDING_HEIGHT * f),
                    (int)(PADDING_WIDTH * f), (int)(PADDING_HEIGHT * f));
        }
        // On a last page with fewer than four entries, the index runs past RES_ID. The exception
        // is caught, so the cell keeps its previous image, or none for a new view.
        try {
            ((ImageView)convertView).setImageResource(CoinItemResourceConst.RES_ID[mPage * 4 + position]);
        } catch (Exception e) {
        }

        return convertView;
    }
}
