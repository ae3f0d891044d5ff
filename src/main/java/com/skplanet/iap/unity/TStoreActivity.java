/*
 * Bridges Unity scripts to the T store in-app purchase plugin. Init must run first: it stores the
 * shared appId and picks the plugin mode that PaymentRequest and CommandRequest later use to send
 * request strings. Plugin callbacks post numbered messages to a main-looper Handler, which
 * forwards each payload to the Unity object "TStoreManager" under a callback name or shows a
 * toast. Each request method returns 0 or -1 depending on whether the plugin handed back a request
 * id. A nested AsyncTask posts a receipt to a verification server off the UI thread and reports
 * the parsed outcome to the same Unity object.
 */
package com.skplanet.iap.unity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TStoreActivity {

	public Activity mActivity;
	private IapPlugin mPlugin;
	private CommandRequestUtil     mCommandRequestUtil = new CommandRequestUtil();
	private PaymentRequestUtil     mPaymentRequestUtil = new PaymentRequestUtil();

	/**
	 * Set by Init and read by both request builders, so a request sent before Init passes whatever
	 * value is already held here.
	 */
	static String appId;
	/**
	 * Shared status returned by PaymentRequest; reset to 0 at the start of each call.
	 */
	static int ret_code;
	
	static TStoreActivity INSTANCE = null;
	
	/**
	 * Every construction overwrites INSTANCE, so instance() returns the most recently built object
	 * rather than always creating one.
	 */
	public TStoreActivity(){
		INSTANCE = this;
	}
	
	public static TStoreActivity instance() {
		if (INSTANCE == null)
			INSTANCE = new TStoreActivity();
		return INSTANCE;
	}

	public void Init(String appId, boolean test)
	{
		TStoreActivity.appId = appId;
		// Kept for the toast branch of mUiHandler, which needs a Context.
		mActivity=UnityPlayer.currentActivity;
		// The mode string passed to getPlugin is echoed back to Unity as the initComplete payload.
		if(test) 
		{
			mPlugin = IapPlugin.getPlugin(UnityPlayer.currentActivity,"development");
			UnityPlayer.UnitySendMessage("TStoreManager", "initComplete", "development");
		}
		else
		{
			mPlugin = IapPlugin.getPlugin(UnityPlayer.currentActivity,"release");
			UnityPlayer.UnitySendMessage("TStoreManager", "initComplete", "release");
		}
	}
    /**
     * Bound to the main looper so Unity messages and toasts run on the UI thread whatever thread
     * the plugin calls back on. Codes: 100 goes to purchaseComplete, 110 to commandComplete, 101
     * to purchaseSuccess, 200 shows a toast; any other code is dropped.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what == 100 ) {
            	UnityPlayer.UnitySendMessage("TStoreManager", "purchaseComplete", (String)(msg.obj));
            }
            else if( msg.what == 110 ){
            	UnityPlayer.UnitySendMessage("TStoreManager", "commandComplete", (String)(msg.obj));
            }
            else if( msg.what == 101 ){
            	UnityPlayer.UnitySendMessage("TStoreManager", "purchaseSuccess", (String)(msg.obj));
            }
            else if( msg.what == 200 ){
            	Toast.makeText(mActivity, (String)(msg.obj), Toast.LENGTH_SHORT ).show();
            }            
        }
    };
	public int PaymentRequest(String pid)
	{
		ret_code = 0;
            // The three trailing fields are sent as empty strings.
            String parameter = mPaymentRequestUtil.makePaymentRequest(appId, pid, "", "", "" );
            Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {

                @Override
                public void onResponse(IapResponse data) {
                    // Null data or an empty body reaches Unity as purchaseComplete carrying an
                    // error text.
                    if( data != null && data.getContentLength() > 0) {
                        Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
                        if( response == null ) {
                            mUiHandler.obtainMessage(100,"onResponse() invalid response data").sendToTarget();
                            return;
                        }
                        // Any result code other than "0000" only shows a toast, so Unity gets no
                        // callback for that purchase.
                        if( response.result.code.equals("0000") == false ) {
                            mUiHandler.obtainMessage(200,"Failed to request to purchase a item").sendToTarget();
                            return;
                        } else {
                            // Forwards the raw JSON text, not the parsed Response.
                            mUiHandler.obtainMessage(101,data.getContentToString()).sendToTarget();
                        }
                    } else {
                        mUiHandler.obtainMessage(100,"onResponse() response data is null").sendToTarget();
                        return;
                    }
                }

                @Override
                public void onError(String reqid, String errcode, String errmsg) {
                	ret_code=-1;
                }
            });

            // The return value depends only on whether the plugin returned a Bundle with a
            // non-empty "req.id", not on the later callback.
            String requestId = "";
            if( req != null ) {
                requestId = req.getString("req.id");
                if( requestId == null || requestId.length() == 0 ) {
                	ret_code = -1;
                }
            } else {
            	ret_code=-1;
            }

        
		return ret_code;

	}
	public int CommandRequest(String productid, String method, int cancel_flag)
	{
            String parameter = mCommandRequestUtil.makeCommandRequest(appId, productid, method, cancel_flag);

            Bundle req = mPlugin.sendCommandRequest(parameter, new IapPlugin.RequestCallback() {

                @Override
                public void onResponse(IapResponse data) {
                    // An empty or missing body sends nothing to Unity.
                    if( data != null && data.getContentLength() != 0) {
                        ConverterFactory.getConverter().fromJson(data.getContentToString());
        				mUiHandler.obtainMessage(110, data.getContentToString()).sendToTarget();
                    }
                }

                @Override
                public void onError(String reqid, String errcode, String errmsg) {
                    // Errors use code 100, so Unity receives them through purchaseComplete rather
                    // than commandComplete.
                    mUiHandler.obtainMessage(100, "onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg).sendToTarget();
                }
            });

            String requestId = "";
            if( req != null ) {
                requestId = req.getString("req.id");
                if( requestId == null || requestId.length() == 0 )
                    return -1;
            } else {
                return -1;
            }
        
		return 0;
	}

	
	/**
	 * Takes the receipt JSON as its first parameter, returns the server's reply text or null, and
	 * reports to Unity from the UI thread.
	 */
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {    
	
		final String convertStreamToString( InputStream is ) throws IOException {
	        ByteArrayOutputStream baos  = new ByteArrayOutputStream();

	        // Reads one byte at a time until read() returns -1 at end of stream.
	        for( int i = is.read(); i != -1; i = is.read() )
	            baos.write(i);

	        return baos.toString();
	    }

		@Override
		protected void onPostExecute(String result) {

	        // Null from doInBackground means a failed request, non-200 status, missing entity or
	        // read error, and all of these map to one failure message.
	        if( TextUtils.isEmpty(result) ) {
	            UnityPlayer.UnitySendMessage("TStoreManager", "purchaseComplete", "E-receipt verification fail");
	        } else {
	            VerifyReceipt r = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
	            // Only status 0 with detail "0000" produces a purchaseComplete message; every
	            // other combination sends nothing.
	            if( r.status == 0 ) {
	                if ( r.detail.equalsIgnoreCase("0000")) {
	                    // success
		            	UnityPlayer.UnitySendMessage("TStoreManager", "purchaseComplete", r.toString());
	                }
	            } else if( r.status == 9) {
	                if ( r.detail.equalsIgnoreCase("1000")) {
	                } else if ( r.detail.equalsIgnoreCase("9100")) {
	                }
	            }
	        }
	    }

		@Override
		protected String doInBackground(String... params) {
	
			HttpClient client = new DefaultHttpClient();
			
			String DEV_SERVER_URL = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
			
			HttpPost httpPostRequest = new HttpPost( DEV_SERVER_URL );
			
			try {
				// If the encoding is rejected, the exception is only printed and the request is
				// sent without a body.
				StringEntity se = new StringEntity( params[0], "UTF-8" );
				httpPostRequest.setEntity(se);
				httpPostRequest.setHeader("Content-type", "application/json");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			try {
				HttpResponse resp = client.execute( httpPostRequest );
			
				// Any status other than 200 falls through to the null return.
				if( resp.getStatusLine().getStatusCode() == 200 ) {
					HttpEntity respEntity = resp.getEntity();
					if( respEntity != null ) {
						try {
							InputStream ins = respEntity.getContent();
							return convertStreamToString( ins );
						} catch( IllegalStateException e) {
							e.printStackTrace();
						} catch(IOException e ) {
							e.printStackTrace();
						}
					}
				}
	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
