/*
 * Wraps twitter4j for posting images. The access token and its secret are kept in private
 * SharedPreferences, and the consumer secret is built from a string resource followed by SS.
 * getTwitterInstance returns a client that carries the saved token when one exists. upload builds
 * its own configuration from the same preferences and posts an image with text cut down to fit 140
 * characters. releaseAccessToken writes empty strings instead of removing keys, and
 * loadAccessToken treats these as absent.
 */
package jp.galbera.s_ojisama1.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.util.DebugUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

/**
 * Twitter関連のユーティリティ
 *
 */
public class TwitterUtils {
    private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";
	// コンシューマシークレットの後半部分
	private static final String SS = "YOUR_CONSUMER_SECRET_SUFFIX";
 
    /**
     * Twitterインスタンスを取得する
     * @param ctx 
     * @return Twitterインスタンス
     */
    public static Twitter getTwitterInstance(Context ctx) {
        String consumerKey = ctx.getString(R.string.twitter_consumer_key);
        // Neither the resource string nor SS is the full consumer secret; only their concatenation
        // is used.
        String consumerSecret = ctx.getString(R.string.twitter_consumer_secret) + SS;
        
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        // With no saved token, the client carries only consumer credentials and the caller must
        // still authorize.
        if(TwitterUtils.hasAccessToken(ctx)) {
            twitter.setOAuthAccessToken(TwitterUtils.loadAccessToken(ctx));
        }
        return twitter;
    }
    

    /**
     * AccessTokenを格納する
     * 
     * @param accessToken
     */
    public static void storeAccessToken(Context appCtx, AccessToken accessToken) {
        SharedPreferences pref = appCtx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(TOKEN, accessToken.getToken());
        editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }

    /**
     * 保存されたAccessTokenを読み込む
     * 
     * @return AccessToken
     */
    public static AccessToken loadAccessToken(Context appCtx) {
        SharedPreferences pref = appCtx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(TOKEN, null);
        String tokenSecret = pref.getString(TOKEN_SECRET, null);
        if(token != null && tokenSecret != null 
        		&& !token.equals("") && !tokenSecret.equals("")) {
            return new AccessToken(token, tokenSecret);
        } else {
            return null;
        }
    }

    /**
     * アクセストークンが保存されているかどうかを返す
     * 
     * @return boolean
     */
    public static boolean hasAccessToken(Context appCtx) {
        return loadAccessToken(appCtx) != null;
    }
    
    /**
     * アクセストークンを開放する
     */
    public static void releaseAccessToken(Context appCtx) {
        SharedPreferences pref = appCtx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The keys stay present but empty, so hasAccessToken returns false afterwards.
        editor.putString(TOKEN, "");
        editor.putString(TOKEN_SECRET, "");
        editor.commit();
    }
    public static boolean upload(Context context, String comment, String result, File imgFile) throws TwitterException {
    	// Returns false with no image or no stored token. Otherwise it returns true only if the
    	// upload call completes.
    	if (imgFile == null) return false;
        ConfigurationBuilder builder = new ConfigurationBuilder();

        String consumerKey = context.getString(R.string.twitter_consumer_key);
        String consumerSecret = context.getString(R.string.twitter_consumer_secret) + SS;

        builder.setOAuthConsumerKey(consumerKey);
        builder.setOAuthConsumerSecret(consumerSecret);
        
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if(pref != null) {
            String t = pref.getString(TOKEN, null);
            String s = pref.getString(TOKEN_SECRET, null);
            // Only null is rejected here. An empty token left by releaseAccessToken is passed on
            // to the builder.
            if(t != null && s != null){
                builder.setOAuthAccessToken(t);
                builder.setOAuthAccessTokenSecret(s);
            } else {
            	return false;
            }
        } else {
        	return false;
        }

        builder.setMediaProvider("TWITTER");
        Configuration conf = builder.build();
        
        // The text budget counts comment, ":", result, one more character and 23 for the image
        // URL. For example, comment 100 and result 20 give 145, which exceeds 140, so only the
        // result is posted. Comment 80 and result 20 give 125, so "comment:result" is posted.
        boolean isOver = false;
        // コメント＋":"＋結果＋画像URL(23文字)が140文字を超えるか
        if(comment != null
        		&& (comment.length() + 1 + (result != null ? result.length() : 0) + 1 + 23) > 140) {
        	isOver = true;
        }
        String val;
        // With a result, the comment is dropped if it is too long or null. Without a result, the
        // comment is sent alone and is not length-checked.
        if(result != null) {
	        if(isOver || comment == null) {
	        	val = result;
	        } else {
	        	val = comment + ":" + result;
	        }
        } else {
        	val = comment;
        }
        // Both comment and result being null yields an empty message.
        if(val == null) val = "";
        
		try {
			ImageUpload upload = new ImageUploadFactory(conf).getInstance();
	        upload.upload(imgFile, val);
	        return true;
		} catch (TwitterException e) {
			// A TwitterException from the upload is logged and reported as false instead of
			// propagating.
			DebugUtil.log("TwitterUtils#upload() - " + e.toString());
		}
        return false;
    }
}
