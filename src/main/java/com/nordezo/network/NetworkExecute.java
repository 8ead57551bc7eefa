/*
 * Sends the SDK's network requests through one shared Apache HttpClient held by a lazily created
 * singleton. The client uses a thread-safe pooled connection manager, so the runnables that both
 * public methods hand to the general executor can use it at the same time. The config request is a
 * GET whose JSON reply is unpacked and handed to BlockConfigManager. The analysis request POSTs a
 * body string and only logs the reply. Both pass the reply through ResponseProcessor, which also
 * reports success or failure to the listener.
 */
package com.nordezo.network;

import android.content.Context;
import android.util.Log;

import com.nordezo.lib.utils.ContextUtil;
import com.nordezo.lib.utils.ThreadPoolExecutorManger;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.videoAdControlDemo.BlockConfigManager;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.nordezo.videoAdControlDemo.VideoNordeZoPlatformConfiguration;

import java.util.concurrent.ExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class NetworkExecute {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NetworkExecute sInstance;

    /**
     * One client shared by every runnable this class submits to the executor.
     */
    private HttpClient mHttpClient;

    private ResponseProcessor responseProcessor;

    private static final String TAG = "VideoAd_RequestExecutor";
    /**
     * resultContent and globalConfig are instance fields shared by every config run, and each run
     * resets them first. The catch block reads resultContent to tell whether the data part arrived
     * before the failure.
     */
    private String resultContent = null;
    private String globalConfig = null;

    /**
     * The client is built before the processor, and both exist before any request method can run.
     */
    private NetworkExecute (){
        generateHttpClient();
        responseProcessor = new ResponseProcessor();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still get one
     * instance and one connection pool.
     */
    public static synchronized NetworkExecute getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkExecute();
        }
        return sInstance;
    }

    /**
     * Builds the pool limits into the params that both the connection manager and the client read.
     */
    private void generateHttpClient() {
        HttpParams params = new BasicHttpParams();

        //设置每个路由上的最大连接个数
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

        //设置连接池最大是100个连接
        ConnManagerParams.setMaxTotalConnections(params,100);

        //Create an HttpClient with the ThreadSafeClientConnManager.
        //This connection manager must be used if more than one thread will
        //be using the HttpClient.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only plain http on port 80 is registered, so this client has no scheme for other
        // protocols.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,schemeRegistry);
        mHttpClient = new DefaultHttpClient(cm, params);
    }

    /**
     * Returns without any listener callback when the app key is empty or the context is null; a
     * null app key gets past this check. The request runs on the executor, so the caller returns
     * before any result exists.
     */
    public void executorConfigRequest(final Context context, final String ourAppkey, final String channelId,
                                      final VideoNordeZoRequestStateListener videoNordeZoRequestStateListener) {
        if("".equals(ourAppkey) || null == context) {
            return;
        }

        // Need to start a new thread to send out the request
        ExecutorService executor = ThreadPoolExecutorManger.getInstance().getGeneralExecutor();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                try{
                    // only what this request gets is saved
                    resultContent = null;
                    globalConfig = null;
                    // With app key "k1" and channel "c1", the URL starts HOST +
                    // "VideoAds/getPicAdList?appKey=k1&adIntegrationType=0", then adds the fixed
                    // SDK and platform values, the static adsList, the channel, the app version
                    // name and the IMEI, all appended as they are.
                    String url = VideoNordeZoPlatformConfiguration.HOST + "VideoAds/getPicAdList" +
                            "?appKey=" + ourAppkey + "&adIntegrationType=0&sdkVersion=" + "0.6.0"  +
                            "&platform=1" + "&adsList=" + VideoAdControlSdk.adsList + "&channelId=" + channelId + "&gameVersion=" +
                            ContextUtil.getVersionName(context) + "&userId=" + ContextUtil.getIMEI(context);

                    HttpUriRequest request = new HttpGet(url);
                    Log.v(TAG, "request url：" + url);
                    HttpResponse httpResponse = mHttpClient.execute(request);
                    // analysisResponse returns null unless the status is 200 and the body was
                    // read. A null or non-JSON body makes this constructor throw, which lands in
                    // the catch block. A 200 with a bad body therefore triggers onRequestSuccess
                    // and then onRequestFailed.
                    JSONObject result = new JSONObject(responseProcessor.analysisResponse(httpResponse, videoNordeZoRequestStateListener));

                    // getString turns a JSON boolean true into "true" too, so a string or a
                    // boolean flag both match. A missing "data" or "globalConfig" key throws here.
                    if ("true".equals(result.getString("success"))) {
                        resultContent = result.getString("data");
                        globalConfig = result.getString("globalConfig");
                    }

                    // An empty or absent data field only logs; no listener callback comes from
                    // this branch.
                    if(null == resultContent || "".equals(resultContent)){
                        Log.v(TAG, "config request error");
                    } else {
                        Log.v(TAG, "request config resultContent：" + resultContent);
                        BlockConfigManager.getInstance().saveConfig(context, globalConfig, resultContent,
                                ourAppkey, channelId, videoNordeZoRequestStateListener);
                        Log.v(TAG, "request globalConfig：" + globalConfig);
                    }
                } catch(Exception e) {
                    e.printStackTrace();

                    // Covers a reply whose "data" was read but whose "globalConfig" lookup threw.
                    // Those ads are still saved, with a null global config.
                    if (null != resultContent && !"".equals(resultContent)) {
                        BlockConfigManager.getInstance().saveConfig(context, null, resultContent,
                                ourAppkey, channelId, videoNordeZoRequestStateListener);
                    }

                    // Runs for every exception, including one thrown after the partial save above.
                    if (null != videoNordeZoRequestStateListener){
                        videoNordeZoRequestStateListener.onRequestFailed();
                    }
                }
            }
        };
        executor.execute(run);
    }

    /**
     * params is the raw POST body. An empty string or a null context returns at once with no
     * callback.
     */
    public void executorAnalysisPost(final Context context, final String params,
                                     final VideoNordeZoRequestStateListener requestStateListener) {
        if("".equals(params) || null == context) {
            return;
        }

        // Need to start a new thread to send out the request
        ExecutorService executor = ThreadPoolExecutorManger.getInstance().getGeneralExecutor();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                try{
                    Log.v(TAG, "analysis url： " + VideoNordeZoPlatformConfiguration.POST_HOST +
                            "stat" + " "+ params);
                    // Post method
                    HttpPost httpPost= new HttpPost(VideoNordeZoPlatformConfiguration.POST_HOST + "stat");
                    // The body is encoded as UTF-8 whatever the platform default is.
                    StringEntity reqEntity = new StringEntity(params, "UTF-8");
                    httpPost.setEntity(reqEntity);

                    // Used only in the log line below; the request itself is sent to the URL
                    // without params.
                    String postUrl = VideoNordeZoPlatformConfiguration.POST_HOST + "stat" + " "+ params;

                    // Run the http request
                    HttpResponse httpResponse = mHttpClient.execute(httpPost);
                    String result = responseProcessor.analysisResponse(httpResponse, requestStateListener);

                    Log.v(TAG, "analysis response： " + result + " postUrl:" + postUrl);
                } catch(Exception e) {
                    // The listener hears of a failure only through analysisResponse's status-code
                    // branches, not from exceptions caught here.
                    e.printStackTrace();
                }
            }
        };
        executor.execute(run);
    }

}
