/*
 * Screen queries on the default display of an Activity's window, a rectangle hit test, and checks
 * for API level 11 and extra-large screens.
 */
package jp.galbera.s_ojisama1.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtil {
  /**
   * 表示横幅
   * @param activity Activity
   * @return 横幅、activityがnullの場合は0
   */
  public static int getDisplayWidth(Context activity){
  	int dw = 0;
  	if(activity!=null){
	  	// The Context must really be an Activity, because the display is taken from its window
	  	// manager.
	  	Display disp = ((Activity)activity).getWindowManager().getDefaultDisplay();
	  	dw = disp.getWidth();
  	}
  	return dw;
  }
  /**
   * 表示縦幅
   * @param activity Activity
   * @return 縦幅、activityがnullの場合は0
   */
  public static int getDisplayHeight(Context activity){
  	int dh = 0;
  	if(activity!=null){
	  	Display disp = ((Activity)activity).getWindowManager().getDefaultDisplay();
	  	dh = disp.getHeight();
  	}
  	return dh;
  }

  /**
   * ディスプレイ密度
   * @param activity Activity
   * @return density
   */
  public static float getDisplayDesity(Context activity){
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);

  	return metrics.density;
  }

  /**
   * 範囲内にあるか(境界を含む)
   */
  public static boolean isHit(int x,int y,int left,int top,int w,int h){
		// Edges count as inside: with left=10 and w=20, both x=10 and x=30 hit.
		return (x>=left && y>=top && x<=left+w && y<=top+h);
  }

  public static boolean isHoneycomb() {
      return Build.VERSION.SDK_INT >= 11;
  }

  public static boolean isHoneycombTablet(Context context) {
      // Masks the size bits out of screenLayout and requires them to equal XLARGE, on API 11 or
      // higher.
      return isHoneycomb() && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }
}
