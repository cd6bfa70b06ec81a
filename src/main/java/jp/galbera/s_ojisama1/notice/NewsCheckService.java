/*
 * Runs as an IntentService while the app is not in the foreground and posts a status-bar
 * notification. It polls the server's start-up XML for an inquiry reply or a present newer than
 * the ones stored in CommonData. checkUpdateNews must run first: it records the new inquiry id or
 * present date both in CommonData and in fields. notifyNews then fetches the matching reply
 * subject or present name for the message text. Download failures arrive as DeveloperError and are
 * logged, not rethrown.
 */
package jp.galbera.s_ojisama1.notice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.data.GetInquiryXmlData;
import jp.galbera.s_ojisama1.net.data.GetNewsXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.data.ViewPresentboxXmlData;
import jp.galbera.s_ojisama1.net.parser.GetInquiryXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetNewsXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewPresentboxXmlParser;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

/**
 * ニュースの確認を行う
 *
 */
public class NewsCheckService extends IntentService {
	
	private int mLatestNewsId ;
	/**
	 * Set by checkUpdateNews when it returns 2 or 3, and read by getInquiry and getPresent to pick
	 * the matching entry.
	 */
	private int mLatestInquiryId;
	private String mLatestPresentDate;
	private int mKind; // 1:ニュース配信, 2:問い合わせへの返答, 3:プレゼントボックス
	
	public NewsCheckService(){
		// The name given to IntentService names its worker thread.
		super("NewsCheckService");
		DebugUtil.log("NewsCheckService.NewsCheckService() - start");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugUtil.log("NewsCheckService.onHandleIntent() - start");
		
		// onHandleIntent runs on the IntentService worker thread, so the blocking downloads below
		// stay off the main thread.
		if (!CommonData.getAppForeground(getApplicationContext())) {
			//メイン画面が終了しているときだけ実行
			mKind = checkUpdateNews();
			if (mKind > 0) {
				notifyNews();
			}
		}
	}
	
	/**
	 * ニュースがあるかを確認
	 * @return -1:更新情報なし 1:ニュース配信, 2:問い合わせへの返答, 3:プレゼントボックス
	 */
	private int checkUpdateNews(){
		DebugUtil.log("NewsCheckService.checkUpdateNews() - start");
		int ret = -1;
		
		final StartAppXmlData data = new StartAppXmlData();
		try {
			ResourceHelper.getInstance().downloadXml( 
				ApiUrlRequest.getStartAppUrl(CommonData.getUserId(this)),// アクセスするＵＲＬ
	            new StartAppXmlParser(),         // データの解析を行うパーサ
	            data,                         // 解析したデータが入るDataクラスのインシタンス
	            null
	        );
	        // ニュースチェック
			DebugUtil.log("NewsCheckService.checkUpdateNews() - data.getLatestNewsId() = " + data.getLatestNewsId() + ", CommonData.getLatestNewsId() = " + CommonData.getLatestNewsId(this));
			// 問い合わせへの返答
			DebugUtil.log("NewsCheckService.checkUpdateNews() - data.getLatestInquiryId() = " + data.getLatestInquiryId() + ", CommonData.getLatestInquiryId() = " + CommonData.getLatestInquiryId(this));
	        // Inquiry replies are checked first. When a reply and a present are both new, only the
	        // inquiry id is stored and returned, and the present is found on a later run.
	        if(data.getLatestInquiryId() > CommonData.getLatestInquiryId(this)){
	        	DebugUtil.log("NewsCheckService.checkUpdateNews() - 最新の問い合わせ返答があります");
	        	ret = 2;
	        	mLatestInquiryId = data.getLatestInquiryId();
	        	// The new id is saved before any notification is built, so the same reply is not
	        	// reported again even if fetching the message text fails.
	        	CommonData.setLatestInquiryId(this, mLatestInquiryId);
	        	return ret;
	        } else {
				// プレゼントボックス
				DebugUtil.log("NewsCheckService.checkUpdateNews() - data.getLatestPresentDate() = " + data.getLatestPresentDate() + ", CommonData.getLatestPresentDate() = " + CommonData.getLatestPresentDate(this));
	        
	        	// A positive comparison result counts as a newer present, and the stored date is
	        	// then replaced.
	        	if (TextUtil.compareDateString(data.getLatestPresentDate(), CommonData.getLatestPresentDate(this)) > 0) {
	        		DebugUtil.log("NewsCheckService.checkUpdateNews() - 最新のプレゼントがあります");
	        		ret = 3;
	        		mLatestPresentDate = data.getLatestPresentDate();
		        	CommonData.setLatestPresetnDate(this, mLatestPresentDate);
		        	return ret;
	        	}
	        }
		} catch (DeveloperError de) {
			DebugUtil.err("NewsCheckService.checkUpdateNews() - " + de.getMessage());
		} catch (Exception e){
			DebugUtil.err("NewsCheckService.checkUpdateNews() - " + e);
		}
		
		// Only -1, 2 or 3 can come back from this method, and an exception leaves -1, so no
		// notification is posted.
		return ret;
	}
	
	/**
	 * ニュースが更新されたことをノーティフィケーションで通知
	 */
	private void notifyNews(){
		// PendingIntentの生成
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("s-ojisama://"));
		// Tapping the notification opens the app's own URI scheme through ACTION_VIEW.
		PendingIntent sender = PendingIntent.getActivity(this, 0, intent, 0);
		// 通知メッセージ
		
		String msg = "";
		
		//ret = 1:ニュース配信, 2:問い合わせへの返答, 3:プレゼントボックス・
		switch(mKind){
		case 1:
			msg = getNews();
			// Only null gets the default text; an empty string from a lookup is shown as is.
			if (msg == null) msg = "新着のお知らせ"; 
			break;
		case 2:
			msg = getInquiry();
			if (msg == null) msg = "新着のお知らせ";
			break;
		case 3:
			msg = getPresent();
			if (msg == null) msg = "新着プレゼント";
			break;
		}
		
		// NotoficationManagerの取得
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notificationの生成
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = msg;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(getApplicationContext(), getResources().getText(R.string.app_name), msg, sender);
		// The fixed id 1 makes each new notification replace the previous one, and
		// FLAG_AUTO_CANCEL removes it when tapped.
		manager.notify(1, notification);

	}

	/**
	 * ニュースデータ取得
	 */
	private String getNews() {
		String ret = null;
		final GetNewsXmlData data = new GetNewsXmlData();

		// サーバへリクエストを送出
		Context context = getApplicationContext();
		if (
			context != null
			&& 
			getNews(data, 0)
		) {
			// ニュースデータ取得に成功
			ArrayList<GetNewsXmlData.Message> messages = data.getMessages();
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
				    GetNewsXmlData.Message message = messages.get(i);
				}
			}
			// Any successful fetch yields the empty string and a failure yields null, so case 1
			// uses the default text only on failure.
			ret = "";
		}
		return ret;
	}

	/**
	 * ニュースが更新されたときに全部のデータを取得
	 * @param out ニュースデータの格納先
	 * @param allNewsNum 配信されているニュースの数
	 * @return true : 成功, false : 失敗
	 */
	public boolean getNews(GetNewsXmlData out, int allNewsNum){
		boolean ret = false;
		try {
			// Asks for allNewsNum + 1: the first call requests 1, and a response with 3 messages
			// leads to a second call requesting 4.
			ResourceHelper.getInstance().downloadXml(
				ApiUrlRequest.getGetNewsUrl(String.valueOf(allNewsNum + 1), CommonData.getUserId(this.getApplicationContext())),// アクセスするＵＲＬ
	            new GetNewsXmlParser(),         // データの解析を行うパーサ
	            out,                         // 解析したデータが入るDataクラスのインシタンス
	            this.getApplicationContext()
	        );
			// 実行
			ArrayList<GetNewsXmlData.Message> messages = out.getMessages();
			if (messages != null) {
			    // Recursion stops once a download returns exactly as many messages as the previous
			    // call counted; a null list returns false.
			    if (allNewsNum == messages.size()){
			    	//終了処理へ
			    	ret = true;
			    } else {
			    	ret = getNews(out, messages.size());
			    }
			}
		} catch (DeveloperError de) {
			// A failed news download counts as success so the caller stops; any other
			// DeveloperError kind returns false.
			if (de.getKind() == DeveloperError.KIND_GET_NEWS){
				//ニュースデータの取得に失敗した場合
				// 取得をあきらめる
				DebugUtil.log("NewsCheckService.getNews() - ニュースデータ取得失敗");
				ret = true;
			}
		}

		return ret;
	}
	
	/**
	 * 問い合わせへの返答があるかどうか
	 * @return 返答の件名、該当がなければ""、取得できなかったときはnull
	 */
	private String getInquiry(){
		String ret = null;
		final GetInquiryXmlData data = new GetInquiryXmlData();

		// サーバへリクエストを送出
		Context context = getApplicationContext();
		if (context != null){
			// リクエスト実行
			try {
			    ResourceHelper.getInstance().downloadXml(
		    		ApiUrlRequest.getGetInquiryUrl(CommonData.getUserId(getApplicationContext())),
		    		new GetInquiryXmlParser(),
		    		data,
		    		getApplicationContext()
			    );
			    ArrayList<GetInquiryXmlData.Reply> replys = data.getReplys();

	            if (replys != null) {
	                for (int i = 0; i < replys.size(); i++) {
	                    GetInquiryXmlData.Reply reply = replys.get(i);
	                    // Matches the reply whose id equals the one just stored by checkUpdateNews
	                    // and returns its subject.
	                    if (
                            reply != null
                            && 
                            mLatestInquiryId == reply.getId()
                        ) {
                            return reply.getSubject();
                        }
	                }
	            }
	            // Reached when no reply matches; the empty string, not null, is what notifyNews
	            // then shows.
	            ret = "";
		    } catch (DeveloperError e) {
				// With no braces, only the log line depends on the kind; every DeveloperError
				// leaves ret null.
				if (e.getKind() == DeveloperError.KIND_GET_INQUIRY)
					//問い合わせ返答データの取得に失敗した場合
					// 取得をあきらめる
					DebugUtil.log("NewsCheckService.getInquiry() - お問い合わせ返答取得失敗");
			}
		}
		return ret;
	}
	
	/**
	 * プレゼントがあるかどうか
	 * @return プレゼント名、何もなかった時は""、取得できなかったときはnull
	 */
	private String getPresent(){
		String ret = null;
		final ViewPresentboxXmlData data = new ViewPresentboxXmlData();

		// サーバへリクエストを送出
		Context context = getApplicationContext();
		if (context != null){
			// リクエスト実行
			try {
			    ResourceHelper.getInstance().downloadXml(
		    		ApiUrlRequest.getViewPresentboxUrl(CommonData.getUserId(getApplicationContext())),
		    		new ViewPresentboxXmlParser(),
		    		data,
		    		getApplicationContext()
		       );
			   ArrayList<ViewPresentboxXmlData.Present> presents = data.getPresents();
			        
		       if (presents != null) {
	                for (int i = 0; i < presents.size(); i++) {
	                    ViewPresentboxXmlData.Present present = presents.get(i);
	                    if (present == null) continue;
			        	
	                    // Picks the present whose date equals the date stored by checkUpdateNews
	                    // and turns its item code into a display name.
	                    if (mLatestPresentDate.equals(present.getDate())) {
	                    	String code = present.getCode();//取ったばっかのプレゼントを持ってくる
	                    	if (code != null) {
	                    		
	                    		return ItemManageConst.getName(code);
	                    	}
	                    }
		       		}
		       }
		       ret = "";
		    } catch (DeveloperError de) {
		    	// As with inquiries, any DeveloperError returns null, and only the present-box
		    	// kind is logged.
		    	if (de.getKind() == DeveloperError.KIND_GET_PRESENTBOX){
					//プレゼント取得に失敗した場合
					// 取得をあきらめる
					DebugUtil.log("NewsCheckService.getPresent() - プレゼントボックス情報取得失敗");
				}
		    }
		}
		return ret;
	}
}
