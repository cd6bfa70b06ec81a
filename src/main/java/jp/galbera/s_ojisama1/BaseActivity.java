package jp.galbera.s_ojisama1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.MissionManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.expansion.ResourceHelper;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.data.StartMissionXmlData;
import jp.galbera.s_ojisama1.net.parser.BaseXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartMissionXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.sound.Bgm;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public abstract class BaseActivity extends TransitableActivity {
	protected Popup mPopup;
	protected final String NO_DATA = "N";
	private XmlResourceManager mXmlResourceManager;
	private Popup mEndPopup;
	protected Popup mConnectErrorPopup;
	protected Popup mMaintenancePopup;
	private int mBgmResId = -1;
	private boolean mIsLooping = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (this instanceof TopActivity && DisplayUtil.isHoneycombTablet(this)) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!CommonConst.KEEPS_BGM_PLAYING) {
			if (mBgmResId != -1) {
				Bgm.getInstance().play(getApplicationContext(), mBgmResId, mIsLooping);
			}
		}

		CommonConst.KEEPS_BGM_PLAYING = false;
		CommonData.setAppForeground(getApplicationContext(), true);
		if (NovelLauncher.mInstace != null) {
			DebugUtil.log("BaseActivity.onResume() - download progress dialog resumes");
			NovelLauncher.getInstance(this).onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		DebugUtil.log("BaseActivtity.onPause()");
		if (!CommonConst.KEEPS_BGM_PLAYING) {
			DebugUtil.log("BaseActivtity.onPause() - not keep bgm playing");
			if (mBgmResId != -1) {
				DebugUtil.log("BaseActivtity.onPause() - bgm stop");
				Bgm.getInstance().stop();
			}
		}

		if (mXmlResourceManager != null) {
			mXmlResourceManager.cancelDownload();
		}

		CommonData.setAppForeground(getApplicationContext(), false);
		if (NovelLauncher.mInstace != null
			&& NovelLauncher.mInstace.getContext() == this) {
			NovelLauncher.getInstance(this).onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		View view = findViewById(R.id.root);
		if (view != null) {
			DebugUtil.log("BaseActivity.onDestroy() - clearupView");
			cleanupView(view);
		}

		DebugUtil.log("BaseActivity.onDestroy() - System.gc");
		System.gc();

		DebugUtil.log("BaseActivity.onDestroy() - System.runFinalization");
		System.runFinalization();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (CommonConst.DEBUG && CommonConst.MENU_DEBUG) {
					if (this instanceof DebugActivity) {
						MenuActivity.startTransit(this);
					} else {
						this.transit("DebugActivity");
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		DebugUtil.log("BaseActivity.onBackPressed() - start");
		if (mPopup != null && mPopup.isShowing()) {
			DebugUtil.log("BaseActivity.onBackPressed() - mPopup hide");
			mPopup.hide();
		} else if (mConnectErrorPopup != null && mConnectErrorPopup.isShowing()) {
			DebugUtil.log("BaseActivity.onBackPressed() - mConnectErrorPopup hide");
			mConnectErrorPopup.hide();
		} else if (mMaintenancePopup != null && mMaintenancePopup.isShowing()) {
			DebugUtil.log("BaseActivity.onBackPressed() - mMaintenancePopup hide");
			mMaintenancePopup.hide();
		} else if (this.onBackPressedIntermidiate()) {
			//処理なし
		} else if (NovelLauncher.getInstance(this).popup != null && NovelLauncher.getInstance(this).popup.isShowing()) {
			NovelLauncher.getInstance(this).cancel();
		} else {
			if (mEndPopup == null) {
				mEndPopup = new Popup(this, Popup.KIND_BUTTON_TWO,
						R.drawable.popup_end,
						R.drawable.popup_btn_yes, R.drawable.popup_btn_no,
						new PopupListener() {
							@Override
							public void onClickYes(View v) {
								CommonConst.SCREEN_TOP_INITIAL = true;
								Bgm.getInstance().stop();
								BaseActivity.this.finish();
							}
						});
			}

			DebugUtil.log("BaseActivity.onBackPressed() - mEndPopup switchShow");
			if (mEndPopup != null) {
				mEndPopup.switchShow();
			}
		}
	}

	protected boolean onBackPressedIntermidiate() {
		return false;
	}

	public void cleanupView(View view) {
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			SeekBar sb = (SeekBar) view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}

		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
		System.runFinalization();
	}

	public void setOnClickTransit(View view, final String activityName) {
		setOnClickTransit(view, activityName, null, -1);
	}

	public void setOnClickTransit(View view, final String activityName, final String valueExtraName,
			final int value) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ＳＥを鳴らしてから遷移
				Se.getInstance().play(BaseActivity.this.getApplicationContext(),
						R.raw.appli01b, new OnSeCompleteListener() {
							@Override
							public void onSeComplete() {
								// activity遷移
								if (activityName.equals("MenuActivity")) {
									BaseActivity.this.transitToMenu(valueExtraName, value);
								} else if (activityName.equals("MissionActivity")) {
									// MissionActivityへは遷移しない
								} else {
									BaseActivity.this.transit(activityName, valueExtraName, value, null, -1);
								}
							}
						});
			}
		});
	}

	public void transitToMenu(final String valueExtraName, final int value, final boolean keepBgmPlaying) {
		final StartAppXmlData data = new StartAppXmlData();
		executeApi(ApiUrlRequest
				.getStartAppUrl(CommonData.getUserId(getApplicationContext())),
				new StartAppXmlParser(), data, getApplicationContext(), -1, null,
				new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						MenuActivity.startTransit(BaseActivity.this, "ExtraStartApp", data, valueExtraName, value, keepBgmPlaying);
					}
				});
	}

	public void transitToMenu(final String valueExtraName, final int value) {
		this.transitToMenu(valueExtraName, value, true);
	}

	public void transitToMission(final int charaNum, final int missionNum, final boolean keepBgmPlaying) {
		final StartMissionXmlData data = new StartMissionXmlData();
		executeApi(ApiUrlRequest.getStartMissionUrl(CommonData.getUserId(getApplicationContext()),
				MissionManageConst.MANAGED_NO[charaNum][missionNum]),
				new StartMissionXmlParser(), data, this, -1, null,
				new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						BaseActivity.this.transit("MissionActivity", "ExtraMissionResult", data, keepBgmPlaying);
					}
				});
	}

	public void executeApi(String apiUrl, BaseXmlParser parser, final BaseXmlData data, Context context,
			int kindSpecial1, OnSpecialErrorListener errorListener1, int kindSpecial2,
			OnSpecialErrorListener errorListener2, final XmlResourceManager.OnXmlDownloadedListener xmlListener, boolean isPost) {
		mXmlResourceManager = new XmlResourceManager();
		mXmlResourceManager.executeApi(apiUrl, parser, data, this,
				new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						DebugUtil.log("dataの中身を表示します\n" + data.toString());
						if (xmlListener != null) {
							xmlListener.onDownloaded();
						}
					}
				}, kindSpecial1, errorListener1, kindSpecial2, errorListener2, isPost);
	}

	public void executeApi(String apiUrl, BaseXmlParser parser, BaseXmlData data, Context context,
			int kindSpecial, OnSpecialErrorListener errorListener,
			XmlResourceManager.OnXmlDownloadedListener xmlListener) {
		executeApi(apiUrl, parser, data, context, kindSpecial, errorListener, -1, null, xmlListener);
	}

	public void executeApi(String apiUrl, BaseXmlParser parser, BaseXmlData data, Context context,
			int kindSpecial1, OnSpecialErrorListener errorListener1, int kindSpecial2,
			OnSpecialErrorListener errorListener2, final XmlResourceManager.OnXmlDownloadedListener xmlListener) {
		executeApi(apiUrl, parser, data, context, kindSpecial1, errorListener1, kindSpecial2, errorListener2, xmlListener, false);
	}

	public void executeApi(String apiUrl, BaseXmlParser parser, BaseXmlData data, Context context,
			int kindSpecial, OnSpecialErrorListener errorListener,
			XmlResourceManager.OnXmlDownloadedListener xmlListener, boolean isPost) {
		executeApi(apiUrl, parser, data, context, kindSpecial, errorListener, -1, null, xmlListener, isPost);
	}

	public void showConnectErrorPopup() {
		if (mConnectErrorPopup == null) {
			mConnectErrorPopup = new Popup(this, Popup.KIND_BUTTON_ONE,
					R.drawable.popup_connecterror,
					R.drawable.popup_btn_ok, -1,
					new PopupListener() {
						@Override
						public void onClickYes(View v) {
							mConnectErrorPopup.hide();
						}
					});
		}
		mConnectErrorPopup.switchShow();
	}

	public void showMaintenancePopup(String _message) {
		String title = "";
		String message = "";
		if (_message != null) {
			String[] m = _message.split("###");
			if (m.length >= 1) title = m[0];
			if (m.length >= 2) message = m[1];
		}
		mMaintenancePopup = new ListContentPopup(this, new PopupListener() {
			@Override
			public void onClickYes(View v) {
				mMaintenancePopup.hide();
			}
		}, "", title, message);
		mMaintenancePopup.switchShow();
	}

	protected boolean isShowingEitherPopup(ArrayList<Popup> adding) {
		boolean isShowing = false;
		if ((mEndPopup != null && mEndPopup.isShowing())
				|| (mConnectErrorPopup != null && mConnectErrorPopup.isShowing())) {
			isShowing = true;
		}
		if (adding != null) {
			for (Popup p : adding) {
				if (p != null && p.isShowing()) {
					isShowing = true;
					break;
				}
			}
		}
		return isShowing;
	}

	protected void setBgmParam(int bgmResId, boolean isLooping) {
		mBgmResId = bgmResId;
		mIsLooping = isLooping;
	}

	protected void playBGM() {
		if (mBgmResId != -1) {
			Bgm.getInstance().play(getApplicationContext(), mBgmResId, mIsLooping);
		}
	}

	protected void setHeaderRightButtonLayout(View view) {
		if (view != null) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

			float displayDesity = DisplayUtil.getDisplayDesity(this)/1.5f;
			lp.topMargin = (int)((displayDesity*4) + ((56.0f*DisplayUtil.getDisplayWidth(this)/800.0f)/2) - (48*displayDesity)/2);
		}
	}

	/**
	 * パスを指定して画像をリソースとして端末の密度にあわせてリサイズして表示します。
	 * @param imageView 画像をセットするImageView
	 * @param path リソースのパス
	 */
	public void setResourceBitmapWithResizing(ImageView imageView, String path) {
		DebugUtil.log("BaseActivity.setResourceBitmapWithResizing() - start path=" + path);
		if (imageView == null || path == null || path.equals("")) {
			return;
		}

		Bitmap bmp = ResourceHelper.getBitmap(this, path);
		if (bmp == null) {
			return;
		}

		Matrix matrix = new Matrix();
		float dispDesity = DisplayUtil.getDisplayDesity(this);
		float resizeScaleWidth = dispDesity/1.5f;
		float resizeScaleHeight = dispDesity/1.5f;
		Bitmap rBmp = bmp;
		if (resizeScaleWidth != 1 || resizeScaleHeight != 1) {
			matrix.postScale(resizeScaleWidth, resizeScaleHeight);
			rBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}

		DebugUtil.log("BaseActivity.setResourceBitmapWithResizing() - success path=" + path);
		if (rBmp != null) {
			imageView.setImageBitmap(rBmp);
		}
	}

	/**
	 * リソースIDを指定して画像をリソースとして端末の密度にあわせてリサイズして表示します。
	 * @param imageView 画像をセットするImageView
	 * @param resId リソースのID
	 */
	public void setResourceBitmapWithResizing(ImageView imageView, int resId) {
		DebugUtil.log("BaseActivity.setResourceBitmapWithResizing() - start resId=" + resId);
		if (imageView == null || resId <= 0) {
			return;
		}

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
		if (bmp == null) {
			return;
		}

		Matrix matrix = new Matrix();
		float dispDesity = DisplayUtil.getDisplayDesity(this);
		float resizeScaleWidth = dispDesity/1.5f;
		float resizeScaleHeight = dispDesity/1.5f;
		Bitmap rBmp = bmp;
		if (resizeScaleWidth != 1 || resizeScaleHeight != 1) {
			matrix.postScale(resizeScaleWidth, resizeScaleHeight);
			rBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}

		DebugUtil.log("BaseActivity.setResourceBitmapWithResizing() - success resId=" + resId);
		if (rBmp != null) {
			imageView.setImageBitmap(rBmp);
		}
	}

	/**
	 * kpcBitmapを指定して画像をkpcリソースとして端末の密度にあわせてリサイズして表示します。
	 * @param imageView 画像をセットするImageView
	 * @param filename ファイル名
	 */
	public void setKpcBitmapWithResizing(ImageView imageView, String filename) {
		DebugUtil.log("BaseActivity.setKpcBitmapWithResizing() - start filename=" + filename);
		if (imageView == null || filename == null || filename.equals("")) {
			return;
		}

		Bitmap bmp = ResourceManager.loadBitmap(getResources(), filename, 1.0f);
		if (bmp == null) {
			return;
		}

		Matrix matrix = new Matrix();
		float dispDesity = DisplayUtil.getDisplayDesity(this);
		float resizeScaleWidth = dispDesity/1.5f;
		float resizeScaleHeight = dispDesity/1.5f;
		Bitmap rBmp = bmp;
		if (resizeScaleWidth != 1 || resizeScaleHeight != 1) {
			matrix.postScale(resizeScaleWidth, resizeScaleHeight);
			rBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}

		DebugUtil.log("BaseActivity.setKpcBitmapWithResizing() - success filename=" + filename);
		if (rBmp != null) {
			imageView.setImageBitmap(rBmp);
		}
	}

	public interface OnSpecialErrorListener {
		public void onOccurred();
	}
}
