/*
 * Runs an Alipay payment off the main thread and reports the outcome to a Unity GameObject method
 * as a JSON string. pay records the callback target in static fields, starts a thread that blocks
 * in payV2, and posts the result map to mHandler, which builds the JSON and calls
 * UnitySendMessage. The target fields are shared by all calls, so a second pay before the first
 * finishes sends both results to the second target.
 */
package cn.tallavik.tools.alipayopen;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.tallavik.tools.utils.Debug;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay {
	
    /**
     * Overwritten by each pay call and read only when a result is delivered.
     */
    private static String payCallbackGoName;
    private static String payCallbackFuncName;
    
    @SuppressLint("SimpleDateFormat")
	public static void pay(final String orderInfo, String goName, String funcName) {                    
        payCallbackGoName = goName;
        payCallbackFuncName = funcName;
        
    	Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(UnityPlayer.currentActivity);
				
				Debug.log("orderInfo:" + orderInfo);
			
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
			    	
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();			        	      
    }
    
    /**
     * Copies just resultStatus, result and memo from the map, so for example {resultStatus=a,
     * extra=b} becomes {"resultStatus":"a"}. A null map or a JSON failure both give
     * {"result":"null"}.
     */
    private static Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {	    
			switch (msg.what) {
			case 0: 
			{
			    try {				
				JSONObject jsonObj = new JSONObject();
				if (msg.obj != null) {
				    @SuppressWarnings("unchecked")
				    Map<String, String> map = (Map<String, String>) msg.obj;
				    for(String key : map.keySet()) {
					if(TextUtils.equals(key, "resultStatus")) {
					    jsonObj.put("resultStatus", map.get(key));
					} else if(TextUtils.equals(key, "result")) {
					    jsonObj.put("result", map.get(key));
					} else if(TextUtils.equals(key, "memo")) {
					    jsonObj.put("memo", map.get(key));
					}
				    }
				} else {
				    jsonObj.put("result", "null");
				}
				UnityPlayer.UnitySendMessage(payCallbackGoName, payCallbackFuncName, jsonObj.toString());	
				
			    } catch (JSONException e) {
						String jsonStr = "{\"result\":\"null\"}";
							UnityPlayer.UnitySendMessage(payCallbackGoName, payCallbackFuncName, jsonStr);
			    }
			}	
			break;
			default:
			 break;			     
			}
		    }
    };
}
