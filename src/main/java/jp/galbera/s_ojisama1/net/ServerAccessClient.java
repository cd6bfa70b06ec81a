/*
 * Sends HTTP requests for the app through one shared instance and returns the response body as a
 * stream. doGetRequest and doPostRequest both go through doRequest, which checks the URL, calls
 * request and wraps any exception in a DeveloperError. request creates a new DefaultHttpClient for
 * each call with fixed timeouts and a fixed user agent. It then sends a POST, GET or HEAD, and
 * throws if the status is 400 or above, shutting the client down first. isConnectedNetwork is a
 * separate check on the device's active network.
 */
package jp.galbera.s_ojisama1.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.util.ArrayList;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.util.DebugUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * サーバーへのアクセスクライアント
 * <ul>
 * <li>GET・POSTのアクセスを管理するクラス</li>
 * <li>基本的にコネクションを張り終わった後の処理</li>
 * 
 */
public class ServerAccessClient {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static ServerAccessClient mInstance = null;

    /**
     * Milliseconds allowed to open a connection (5 s); the next field is the socket read timeout
     * once connected (10 s).
     */
    private final int CONNECTION_TIME_OUT = 5000;
    private final int SO_TIME_OUT = 10000;

    /**
     * Sent as the User-Agent header on every request built in request.
     */
    private final String AGENT_PARAMETER_NAME = "android SeifukuNoOjisama";

    /**
     * エラーコードの閾値
     */
    private final int ERROR_CODE_THREASHOLD = 400;

    /**
     * Private, so instances come only from getInstance.
     */
    private ServerAccessClient() {
    }

    /**
     * シングルトンインスタンス取得
     * 
     * @return
     */
    public static ServerAccessClient getInstance() {
        if (mInstance == null) {
            mInstance = new ServerAccessClient();
        }
        return mInstance;
    }

    /**
     * ネットワーク接続済みか?
     * 
     * @param context
     * @return
     */
    public boolean isConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns false when there is no active network (getActiveNetworkInfo gives null);
        // otherwise returns whether that network reports being connected.
        return (ni != null ? cm.getActiveNetworkInfo().isConnected() : false);
    }

    /**
     * リクエストを実行
     * 
     * @param urlName 指定URL
     * @return 受信したストリーム
     * @throws DeveloperError
     */
    public InputStream doGetRequest(String urlName) throws DeveloperError {
        // Passes isPost as false; doRequest always passes isGet as true, so this sends a GET.
        return doRequest(urlName, false);
    }

    /**
     * リクエストを実行
     * 
     * @param urlName 指定URL
     * @return 受信したストリーム
     * @throws DeveloperError
     */
    public InputStream doPostRequest(String urlName) throws DeveloperError {
        // Query parameters in urlName become the form body; see the POST branch in request.
        return doRequest(urlName, true);
    }

    /**
     * リクエストを実行
     * 
     * @param urlName 指定URL
     * @return 受信したストリーム
     * @throws DeveloperError
     */
    public InputStream doRequest(String urlName, boolean isPost) throws DeveloperError {
        // A null URL fails here, before any client is created.
        if (urlName == null)
            throw new DeveloperError(getClass().getSimpleName()
            + ".doGetRequest() - URLが不正です");
        try {
            // isGet is passed as true, so when isPost is false request chooses GET rather than
            // HEAD.
            HttpResponse response = request(urlName, true, isPost);
            if (response == null) {
                throw new DeveloperError(getClass().getSimpleName()
                + ".doGetRequest() - レスポンスが不正です");
            }
            HttpEntity httpEntity = response.getEntity();
            // The client is only shut down on failure, so on success its connection stays open
            // while the caller reads this stream.
            return httpEntity.getContent();
        } catch (Exception e) {
            // Exceptions from request, including the status-code one, become a DeveloperError that
            // carries their message; for example, a 404 gives a message ending in エラーコード:404.
            throw new DeveloperError(getClass().getSimpleName()
            + ".doGetRequest() - " + e.getMessage());
        }
    }

    /**
     * get|head|postリクエストを投げる
     * 
     * @param urlName URL
     * @param isGet getか? とりあえずdownloadXmlからのみget利用
     * @param isPost postか?
     * @return
     * @throws Exception
     */
    private HttpResponse request(String urlName, boolean isGet, boolean isPost) throws Exception {
        // A new client is made on each call, so the timeout and user-agent settings apply only to
        // this request.
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
        // タイムアウトも設定?
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);
        // ユーザーエージェントを設定
        httpParams.setParameter(CoreProtocolPNames.USER_AGENT, AGENT_PARAMETER_NAME);
        try {
            HttpResponse response;
            if (isPost) {
                DebugUtil.log(getClass().getSimpleName() + "#request - Post request, url=" + urlName);
                // は?後でbaseurl取得しやすくすれば良くね?parmaも...
                // でもここの http はつけないとやばいしなー...
                // ぜんぶ postにするとかはどうなんだ?
                // xmlparserとかも付け替える場合ものすごい苦戦するよ、むしろそっちのほうが、APIURL的なものを持ってる
                // ほうがよいのでは?
                String[] urls = urlName.split("\\?");
                String[] params = null;

                if (urls != null && urls.length >= 2) {
                    params = urls[1].split("&");
                }

                HttpPost httpPost = new HttpPost(urls[0]);
                ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        // "k=v=w" keeps only k and v, and a bare key with no '=' is dropped.
                        String[] paramValues = params[i].split("=");
                        if (paramValues != null && paramValues.length >= 2) {
                            p.add(new BasicNameValuePair(paramValues[0], paramValues[1]));
                        }
                    }
                }
                // 最低ひとつPOSTしたいパラが無い場合ExecuteするのがAPI側なのでアウト
                if (p.size() > 0) {
                    // Pairs are form-encoded as UTF-8 into the request body.
                    httpPost.setEntity(new UrlEncodedFormEntity(p, "utf-8"));
                }
                response = httpClient.execute(httpPost);
            } else if (isGet) {
                HttpGet httpGet = new HttpGet(urlName);
                response = httpClient.execute(httpGet);
            } else {
                HttpHead httpHead = new HttpHead(urlName);
                response = httpClient.execute(httpHead);
            }

            int errorCode = response.getStatusLine().getStatusCode();
            // A status of 399 or below is returned as success; 400 or above throws.
            if (errorCode >= ERROR_CODE_THREASHOLD) {
                throw new Exception("エラーコード:" + errorCode);
            }

            return response;
        } catch (Exception e) {
            // The client is released only on failure, including the status check above, and the
            // exception is rethrown unchanged to doRequest.
            httpClient.getConnectionManager().shutdown();
            throw e;
        }
    }
}
