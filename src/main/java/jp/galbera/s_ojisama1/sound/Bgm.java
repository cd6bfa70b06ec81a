/*
 * Plays background music through one lazily created Bgm that holds at most one MediaPlayer. play
 * (from a resource ID) and playKpc (through ResourceManager.loadSound) both stop and release the
 * current player before they start the new one. stop releases the player and clears the reference.
 * Fade-out takes two steps: startFadeOut resets mVolume to full while music plays, then each
 * fadeOut(count) call lowers it by 1/count and applies it to the player.
 */
package jp.galbera.s_ojisama1.sound;

import android.content.Context;
import android.media.MediaPlayer;

import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class Bgm{

    private static Bgm mInstance = null;
    private MediaPlayer mPlayer = null;
	/** フェードアウトの際の音量制御変数 */
	private float mVolume;

    private final String LOG_MESSAGE = "BGMが再生できませんでした";

    private Bgm() {
    }
    
    public static Bgm getInstance() {
        // Not synchronized, so the single instance relies on being created from one thread.
        if(mInstance == null) {
            mInstance = new Bgm();
        }
        return mInstance;
    }
    /**
     * BGMを再生する
     * @param context アプリケーションコンテキスト
     * @param resid リソースID
     * @param isLooping ループ再生のときはtrue
     */
    public void play(Context context, int resid, boolean isLooping) {
    	stop(); // 前のBGMの再生を止める

        // If create returns null, nothing plays and mPlayer stays null, so the previous music is
        // already gone.
        mPlayer = MediaPlayer.create(context, resid);
        if(mPlayer != null) {
            mPlayer.setVolume(1.0f, 1.0f);
            if(!mPlayer.isPlaying()) {
                try {
                    if(isLooping) {
                        mPlayer.setLooping(true);
                    } else {
                        mPlayer.setLooping(false);
                    }
                    mPlayer.start();
                } catch (Exception e) {
                    DebugUtil.err(LOG_MESSAGE);
                }
            }
        }
    }
    /**
     * kpcファイルを読み込みBGMを再生する
     * @param context アプリケーションコンテキスト
     * @param filename kpcファイルのフルパス
     * @param isLooping ループ再生のときはtrue
     * @param listener 再生終了イベント
     * @return 再生を開始したらtrue
     */
    public boolean playKpc(Context context, String filename, boolean isLooping, MediaPlayer.OnCompletionListener listener) {
    	boolean ret = false;
    	// The new sound is loaded before the old one is stopped, so a failed load leaves the
    	// current music playing.
    	MediaPlayer tmp = ResourceManager.loadSound(context, filename);
    	if (tmp != null) {
        	stop(); // 前のBGMの再生を止める

            mPlayer = tmp;
            mPlayer.setVolume(1.0f, 1.0f);
            // The listener fires when non-looping playback ends.
            mPlayer.setOnCompletionListener(listener);
            if(mPlayer != null) {
                if(!mPlayer.isPlaying()) {
                    try {
                        if(isLooping) {
                            mPlayer.setLooping(true);
                        } else {
                            mPlayer.setLooping(false);
                        }
                        mPlayer.start();
                        ret = true;
                    } catch (Exception e) {
                        DebugUtil.err(LOG_MESSAGE);
                    }
                }
            }
    	}
    	// False when loading failed or start threw.
    	return ret;
    }
    
    /**
     * BGMの再生を停止する
     */
	public void stop() {
        // The player is stopped if playing, then released and the reference cleared.
        if(mPlayer != null) {
            if(mPlayer.isPlaying()) {
            	DebugUtil.log("Bgm.stop() - stop");
                mPlayer.stop();
            }
            // Released even when not playing, so a finished or never-started player is freed too.
            mPlayer.release();
            mPlayer = null;
        }
	}

	/** フェードアウト関連のメソッドや変数 */
	public boolean startFadeOut() {
		// Returns false and leaves mVolume unchanged when nothing is playing.
		if(mPlayer == null || !mPlayer.isPlaying()) {
			return false;
		}
		mVolume = 1.0f;
		return true;
	}
	/**
	 * フェードアウト処理を行う
	 * @param count フェードアウトのステップ数
	 * @return 現在の音量、再生していないときは-1
	 */
	public float fadeOut(int count) {
		if(mPlayer == null || !mPlayer.isPlaying()) {
			return -1.0f;
		}
		// With count 4 after startFadeOut, successive calls give 0.75, 0.5, 0.25 and 0.0. The
		// caller decides when to stop calling.
		mVolume -= 1.0f/count;
		mPlayer.setVolume(mVolume, mVolume);
		return mVolume;
	}
}
