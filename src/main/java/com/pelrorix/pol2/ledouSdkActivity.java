/*
 * Bridges a Unity game to the Skynet SDK: the activity forwards its lifecycle callbacks to Skynet,
 * and its public methods start purchases, report round statistics and share text. Work that calls
 * the SDK is posted to mHandler, which onCreate binds to the main thread, and purchase outcomes
 * travel back to Unity through SendUnityMessage. onCreate must run before InitSDK or PayProduct,
 * since both post to mHandler.
 */
package com.pelrorix.pol2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dsstate.v2.DsStateV2API;
import com.dsstate.v2.vo.RoundVo;
import com.skynet.android.Skynet;
import com.skynet.android.SkynetSettings;
import com.skynet.android.SkynetUser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ledouSdkActivity extends UnityPlayerActivity {
	/**
	 * Name of the Unity GameObject that receives every message sent by SendUnityMessage.
	 */
	String 		UNITY_GO_NAME 	= "IdreamSkySDKCallback";
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on that thread
	 * whichever thread posts them; null until onCreate has run.
	 */
	Handler 	mHandler 		= null;



	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		Skynet.onActivityCreate(this);
		
		// The handler has to exist before InitSDK, which posts to it at once.
		mHandler = new Handler();
		InitSDK();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
		Skynet.onActivityStop(this);
	}

//初始化SDK
	void InitSDK(){
		Log.d("Unity", "调用初始化接口");
        // Posting rather than calling directly makes initialization run after onCreate returns,
        // from the main thread's queue.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	Skynet.initialize(
        				ledouSdkActivity.this,
        				new SkynetSettings("YOUR_APP_KEY", "YOUR_APP_SECRET"),
        				new Skynet.SkynetInterface() {
        					@Override
        					public void onUserLoggedIn(SkynetUser user) {
        			            Log.d("Unity","user id:"+ user.userID);
        			            Log.d("Unity","user name:"+ user.username);	            
        			            
        					}	
        					
        					@Override
        					public void onSdkInitializeCompleted() {
        						Log.d("Unity", "调用初始化接口成功");
        						
        						int sound_status = Skynet.getSoundStatus();
        						
        						switch (sound_status) {
        						default:
        							break;
        						}
        					}
        				}, true);
            	Skynet.onActivityCreate(ledouSdkActivity.this);	
            }
        });

	}
	

	public void onResume() {
	    super.onResume();
	    Skynet.onResume(this);	
	}
	public void onPause() {
	    super.onPause();
	    Skynet.onPause(this);
	}
	public void onDestroy() {
	    super.onDestroy();
	    Log.d("Unity", "on Destroy");
	}
//支付SDK
	public void PayProduct(final String pid)
	{
		Log.d("Unity","调用支付接口");
	    // Posting moves the purchase onto the main thread; pid is final so the anonymous callbacks
	    // below can report it.
	    mHandler.post(new Runnable()
	    {
	        @Override
	        public void run()
	        {		
	        	Skynet.purchaseProduct(ledouSdkActivity.this,pid, new Skynet.PurchaseCallback() {
	        		@Override
	        		public void onPurchaseSucceeded(String transactionId) {
	        			// Purchase succeeded.
	        			Log.d("Unity","支付成功");
	        			// Unity gets the product id as the message value, not the transaction id,
	        			// for both success and failure.
	        			SendUnityMessage("onPurchaseSuccess",pid);
	        		}
	        		
	        		@Override
	        		public void onPurchaseFailed(String transactionId, String reason) {
	        			// Purchase failed.
	        			Log.d("Unity","支付失败:"+ reason );
	        			SendUnityMessage("onPurchaseFail",pid);
	        		}
	        	});
	        	
	        }
	    });
	}

	
//论坛接口
	public void ShowCommunity()
	{

	}

//数据统计接口---打点
	/**
     * 请求统计接口
     */
    public void DLogRoundFlow(int battleID, int battleType, int roundScore, int roundTime, int result) {
    	Log.d("Unity","上传通关数据: battleID："+ battleID + ", battleType:" + battleType + ", roundScore:" + roundScore + ", roundTime:" + roundTime + ", result:" + result);
    	
    	// The five values are copied one by one into a RoundVo, which is handed to
    	// DsStateV2API.RoundFlow as a single record.
    	RoundVo roundVo=new RoundVo();
    
    	roundVo.setBattleID(battleID);
    	roundVo.setBattleType(battleType);
    	roundVo.setResult(result);
    	roundVo.setRoundTime(roundTime);
    	roundVo.setRoundScore(roundScore);
            
    	DsStateV2API.RoundFlow(roundVo);
    }

//社交分享接口
	public void shareWithText(String text){  
			  // 构建一个意图 intent  
			  Intent shareIntent = new Intent();  
			  // 设置方法为 Action_SEND  
			  shareIntent.setAction(Intent.ACTION_SEND);  
			  // The chooser lets the user pick the receiving app each time instead of going
			  // straight to a default one.
			  shareIntent.putExtra(Intent.EXTRA_TEXT, text);  
			  // 设置消息的类型：纯文本  
			  shareIntent.setType("text/plain");  
			  // 启动一个 intent  
			  startActivity(Intent.createChooser(shareIntent, "Share to"));  

		}

	
//发送消息给Unity
	private void SendUnityMessage(String func , String value)
	{
		// Calls the method named func, with value as its single string argument, on the GameObject
		// UNITY_GO_NAME.
		UnityPlayer.UnitySendMessage(UNITY_GO_NAME, func, value);
	}

}
