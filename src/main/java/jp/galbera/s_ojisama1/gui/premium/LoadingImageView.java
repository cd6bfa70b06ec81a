/*
 * Switches between a centred ProgressBar and a single image. setLoading shows the spinner and
 * remembers a fallback resource. setImageBitmap later replaces the spinner with the bitmap, or
 * with that fallback when the bitmap is null. getDrawable reads from whichever ImageView was
 * created last.
 */
package jp.galbera.s_ojisama1.gui.premium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** ローディング画像クラス
 *
 */
public class LoadingImageView extends LinearLayout {
	/** イメージ */
	private ImageView mImage;
	/** コンテキスト */
	private Context mContext;
	/** イメージが存在しない時に表示するリソースID */
	private int mNoImageResId;

	/** コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public LoadingImageView(Context context) {
		super(context);
		mContext = context;
	}
	public LoadingImageView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	/** ローディング中の表示
	 * 
	 * @param noImageResId イメージが存在しない時に表示するリソースID
	 */
	public void setLoading(int noImageResId) {
		removeAllViews();
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(mContext));
		// Read only by setImageBitmap when it receives null.
		mNoImageResId = noImageResId;
	}
	
	/** ロード完了時のイメージセット
	 * 
	 * @param bmp 表示するBitmap
	 */
	public void setImageBitmap(Bitmap bmp) {
		removeAllViews();
		mImage = new ImageView(mContext);
		if(bmp == null) {
			try {
				// Stays 0 unless setLoading ran with a positive id, so a null bitmap then leaves
				// an empty ImageView.
				if(mNoImageResId > 0) {
					mImage.setImageResource(mNoImageResId);
				}
			} catch(Exception e) {
			}
		} else {
			mImage.setImageBitmap(bmp);
		}
		addView(mImage, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}

	/**
	 * Unlike setImageBitmap, this does not call removeAllViews, so each call adds another child
	 * and mImage tracks only the newest one.
	 */
	public void setImageResource (int resId) {
		mImage = new ImageView(mContext);
		mImage.setImageResource(resId);
		addView(mImage, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	public Drawable getDrawable() {
		return mImage != null ? mImage.getDrawable() : null;
	}
}
