/*
 * An ImageView that decodes a resource itself and scales the bitmap by density / 1.5 before
 * showing it. Images drawn for a density of 1.5 therefore keep their intended size on other
 * screens.
 */
package jp.galbera.s_ojisama1.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 画像リソースを端末の密度にあわせてリサイズして表示するImageView。
 * 画像は密度1.5(hdpi)向けに作られているので、密度/1.5倍に拡大縮小する。
 */
public class ResizedImageView extends ImageView {

	public ResizedImageView(Context context) {
		super(context);
	}

	public ResizedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * リソースIDを指定して画像を端末の密度にあわせてリサイズして表示します。
	 * @param resId リソースのID 0以下の場合は何もしない
	 */
	@Override
	public void setImageResource(int resId) {
		// Ids of 0 or less are ignored and the current image stays.
		if (resId <= 0) {
			return;
		}

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
		if (bmp == null) {
			return;
		}

		// Example: density 2.0 gives a scale of about 1.333, so a 150-pixel-wide bitmap becomes
		// 200 pixels. Density 1.5 gives 1, and the decoded bitmap is shown as is.
		float resizeScale = getResources().getDisplayMetrics().density / 1.5f;
		Bitmap rBmp = bmp;
		if (resizeScale != 1) {
			Matrix matrix = new Matrix();
			matrix.postScale(resizeScale, resizeScale);
			// Passing true filters the scaled pixels for smoother edges.
			rBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		setImageBitmap(rBmp);
	}
}
