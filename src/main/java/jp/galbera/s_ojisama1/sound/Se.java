/*
 * Plays short sound effects through one lazily created SoundPool with three streams. A
 * CircularlyList of resource IDs and a map from resource ID to sample ID form a small cache. A
 * cached resource plays at once. An uncached one is loaded in place of an older entry and then
 * played from the load-complete callback. The whole pool is rebuilt once the latest sample ID
 * passes 200.
 */
package jp.galbera.s_ojisama1.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import jp.galbera.s_ojisama1.util.CircularlyList;

public class Se {

    private static Se mInstance = null;
    private SoundPool mSoundPool = null;
    private int MAX_STREAMS = 3;
    /**
     * Once mTempSoundId exceeds this, the next play discards the pool and cache and starts again
     * from scratch.
     */
    private int MAX_SOUND_ID = 200;
    private OnSeCompleteListener mListener;
    
    private CircularlyList<Integer> mListResId = new CircularlyList<Integer>(MAX_STREAMS);
    private HashMap<Integer, Integer> mMapSoundId = new HashMap<Integer, Integer> ();
    private int mTempSoundId;
    /**
     * Only the last started stream is tracked, so stop affects that one alone.
     */
    private int mPlayedStreamId;

    private Se() {
    }

    public static Se getInstance() {
        if(mInstance == null) {
            mInstance = new Se();
        }
        return mInstance;
    }
    public void release() {
    	if(mSoundPool != null) {
    		mSoundPool.release();
    		mSoundPool = null;
    	}
    }
    /**
     * SEを再生する
     * @param context アプリケーションコンテキスト
     * @param resid リソースID
     */
    public void play(Context context, int resid) {
    	play(context, resid, null);
    }
    /**
     * SEを再生する
     * @param context アプリケーションコンテキスト
     * @param resid リソースID
     * @param listener コールバック
     */
    public void play(Context context, int resid, OnSeCompleteListener listener) {
    	if(mTempSoundId > MAX_SOUND_ID && mSoundPool != null) {
    		mSoundPool.release();
    		mSoundPool = null;
    	}
    	// One shared field: a later play replaces the listener before an earlier load completes,
    	// so the load callback then calls the newer listener.
    	mListener = listener;
    	if(mSoundPool == null) {
        	mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        	// The cache is reset together with the pool because sample IDs belong to the pool that
        	// issued them.
        	mListResId = new CircularlyList<Integer>(MAX_STREAMS);
        	mMapSoundId.clear();
        	mTempSoundId = 0;
    		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Loading is asynchronous, so a newly loaded SE is played here. It plays
					// sampleId, the sample that finished loading, when the load succeeded.
					if(status == 0) {
						// The listener below is called whether or not the load succeeded.
						mPlayedStreamId = soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
					}
					if(mListener != null) {
						mListener.onSeComplete();
					}
				}
			});
    	}
    	if (!mListResId.contains(resid)) {
    		// 押し出される古いSEをアンロードしてから新しいSEを読み込む
    		Integer oldResid = mListResId.get();
    		if (oldResid != null) {
        		mSoundPool.unload(mMapSoundId.remove(oldResid));
    		}
        	mTempSoundId = mSoundPool.load(context, resid, 1);
        	mListResId.set(resid);
        	mMapSoundId.put(resid, mTempSoundId);
    	} else {
    		// Cached path: plays synchronously and notifies the listener right away.
    		mPlayedStreamId = mSoundPool.play(mMapSoundId.get(resid), 1.0f, 1.0f, 0, 0, 1.0f);
    		if(mListener != null) {
    			mListener.onSeComplete();
    		}
    	}
    }
    
    public void stop() {
    	if(mSoundPool != null) {
    		mSoundPool.stop(mPlayedStreamId);
    	}
    }
    
}
