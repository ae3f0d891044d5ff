/*
 * Connects a Unity game to an in-app purchase service that runs in another app. Unity calls the
 * capitalised entry points, which build request parameter objects and pass them to sendRequest.
 * sendRequest checks readiness, posts the work to ExecuteDelegator, and a worker thread then calls
 * the bound NIAPService either synchronously or with niapServiceCallback. Every reply flows into
 * onReceivedResult, which dispatches on the result type, updates the local purchase record through
 * LocalPurchasesProcessor, and forwards a delimited string to the Unity object through
 * UnitySendMessage. initialize must run before any request because it stores the keys and binds
 * the service, and the shared isPaymentProcessing flag lets only one payment run at a time.
 */
package com.nhn.android.appstore.iap.sample;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.error.NIAPSDKErrorType;
import com.nhn.android.appstore.iap.error.NIAPSDKException;
import com.nhn.android.appstore.iap.param.NIAPAppstoreLoggedInRequestParam;
import com.nhn.android.appstore.iap.param.NIAPChannelingPaymentRequestParam;
import com.nhn.android.appstore.iap.param.NIAPPaymentRequestParam;
import com.nhn.android.appstore.iap.param.NIAPProductInfosRequestParam;
import com.nhn.android.appstore.iap.param.NIAPProductLicensesRequestParam;
import com.nhn.android.appstore.iap.param.NIAPReceiptRequestParam;
import com.nhn.android.appstore.iap.param.NIAPRequestParam;
import com.nhn.android.appstore.iap.payment.NIAPEventListener;
import com.nhn.android.appstore.iap.payment.listener.AppstoreLoginListener;
import com.nhn.android.appstore.iap.payment.listener.LocalStoredPurchasesListener;
import com.nhn.android.appstore.iap.payment.listener.PostProcessListener;
import com.nhn.android.appstore.iap.payment.support.LocalPurchasesProcessor;
import com.nhn.android.appstore.iap.payment.support.PurchaseStatus;
import com.nhn.android.appstore.iap.payment.support.PurchasedItem;
import com.nhn.android.appstore.iap.payment.support.StoredLocalPurchase;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.service.NIAPService;
import com.nhn.android.appstore.iap.service.NIAPServiceCallback;
import com.nhn.android.appstore.iap.util.AppstorePackageChecker;
import com.nhn.android.appstore.iap.util.AppstoreSecurity;
import com.nhn.android.appstore.iap.util.ExecuteDelegator;
import com.nhn.android.appstore.iap.util.NIAPAlertDialog;
import com.nhn.android.appstore.iap.util.SimpleJsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton NIAPEventListener, not an Android Activity. onActivityResult, onResume and onDestroy
 * are plain methods here and run only when code outside this class calls them.
 */
public class PaymentActivity implements NIAPEventListener {
	
	// -- File Members -----------------------------------------------
    // instance
    static PaymentActivity INSTANCE = null;
    
    // TAG for Logcat
    private static final String TAG = "NIAP";
    /**
     * Separate log tag for the DC step trace lines and the result and error dumps, so they can be
     * filtered apart from TAG.
     */
    private static final String NIAP_DC_TAG = "NIAP_DC";


	// Code for Naver IAP result
    private static final int NIAP_REQUEST_CODE = 999;
    	
	// IAP service identifier to connect
	private static final String NIAP_PAYMENT_SERVICE_IDENTIFIER = "com.nhn.android.appstore.iap.service.NIAPService";

	// delemiter for callback
	private static final String DELIMITER = "(*^o^*)";

	// error code for a receipt that no longer exists
	private static final String NOT_EXISTS_RECEIPT_CODE = "ERV050";

	// client application informations
	private String appCode;
	/**
	 * Set by initialize and attached to every request param. All three keys stay null until
	 * initialize runs, which is why sendRequest rejects requests while isInitialize is false.
	 */
	private String iapKey;
	/**
	 * Used with AppstoreSecurity.verify to check signatures on payment success results, licence
	 * results and rechecked stored purchases.
	 */
	private String publicKey;

	/**
	 * First holds the return value of bindService, then follows connect and disconnect; onDestroy
	 * unbinds only while it is true.
	 */
	private boolean isBinding;
	/**
	 * Set true only when a payment request starts. It is cleared by a payment sequence, a cancel,
	 * any error path, onActivityResult, and service bind or unbind. While it is true, further
	 * payment requests fail at once with PROCESSING.
	 */
	private boolean isPaymentProcessing;

	/**
	 * Becomes true on the first initialize and is never reset; onResume uses it to rebind with the
	 * stored keys.
	 */
	private boolean isInitialize;

	/**
	 * Binder proxy set in onServiceConnected and nulled on disconnect or onDestroy; worker threads
	 * read it without any other guard.
	 */
	private NIAPService niapService;
	
	/**
	 * Set when the app store app is missing or needs an update. Once set, sendRequest drops every
	 * request after logging it, and nothing in this class clears it.
	 */
	private boolean needAppstoreInstallOrUpdate;
	
    /**
     * Replaced by each posted request just before its worker starts. Only the
     * APPSTORE_LOGGEDIN_RESULT case of onReceivedResult calls it, so it always holds the listener
     * from the most recently posted valid request.
     */
    private PostProcessListener mNIAPPostProcessListener;

    /**
     * Assigned inside the PurchasesHelper callback before the receipts thread starts;
     * GetReceiptsApiRunnable reports success or error only through this field.
     */
    private LocalStoredPurchasesListener mLocalStoredPurchasesListener;
    
    /**
     * Local purchase record keyed by payment sequence. A pending entry is saved on
     * PAYMENT_SEQ_RESULT, it is marked complete with result and signature after a verified
     * success, and the latest entry is cancelled on PAYMENT_CANCEL_RESULT.
     */
    private LocalPurchasesProcessor mLocalPurchasesProcessor;
    
    protected boolean lazyAppstoreAvailableCheck;
    
    /**
     * Target game object of every UnitySendMessage call; each message names a method on it and
     * carries one string argument.
     */
    private String UNITY_OBJECT_NAME;
    
    // helpers
    protected AppstoreLoginHelper appstoreLoginHelper;
    
    /**
     * Creates the singleton on the UI thread, so getInstance can still return null right after
     * this returns. The null check stops a second call from replacing an existing object.
     */
    static public void instance() {
    	
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	if( INSTANCE == null ) INSTANCE = new PaymentActivity();
            }
        });
    }
    
    /**
     * Returns whatever the constructor last stored, or null until the task posted by instance()
     * has run.
     */
    static public PaymentActivity getInstance() {
    	return INSTANCE;
    }
    
    /**
     * Stores itself in INSTANCE, so any later construction replaces the singleton.
     * UnityPlayer.currentActivity must already be set, because the local purchase processor is
     * built from it here; the service is not bound until Init.
     */
    public PaymentActivity() {
    	
    	INSTANCE = this;
    	
    	UNITY_OBJECT_NAME = "NStoreManager";
    	
    	isBinding = false;
    	isPaymentProcessing = false;
    	isInitialize = false;
    	needAppstoreInstallOrUpdate = false;
    	
    	mNIAPPostProcessListener = null;
    	
    	mLocalStoredPurchasesListener = null;
    	
    	mLocalPurchasesProcessor = new LocalPurchasesProcessor( UnityPlayer.currentActivity );
    	
    	lazyAppstoreAvailableCheck = false;
    	
    	appstoreLoginHelper = new AppstoreLoginHelper();
    	
    }

    /** defines callbacks for service binding, passed to bindService()	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		
	    // Runs once bindService succeeds. The binder is wrapped as NIAPService before
	    // ExecuteDelegator.execute() is called, so anything the delegator runs after that point
	    // finds niapService set.
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder binder) {

	    	Log.i(TAG, "Naver appstore service connected."); 
	        
	    	niapService = NIAPService.Stub.asInterface(binder);
	    	setValuesWhenServiceBinded();

			ExecuteDelegator.getInstance().execute();
	    	
	    }

	    // Clears niapService and the flags, and stops ExecuteDelegator. The binding itself stays
	    // registered, so Android can later deliver onServiceConnected again.
	    @Override
	    public void onServiceDisconnected(ComponentName className) {

	    	Log.i(TAG, "Naver appstore service disconnected.");

	    	// clear resource
	    	setValuesWhenServiceUnbinded();
			ExecuteDelegator.getInstance().stop();

	    }
	};
	
	/**
	 * Binder stub passed to sendRequestWithCallback. The service invokes onReceiveResult on a
	 * binder thread, and the bundle goes through the same onReceivedResult dispatch as synchronous
	 * replies.
	 */
	NIAPServiceCallback niapServiceCallback = new NIAPServiceCallback.Stub() {
		
		@Override
		public void onReceiveResult(Bundle resultBundle) throws RemoteException {
			
			Log.d(TAG, "callback onReceiveResult!");
			
			onReceivedResult( resultBundle );
			
		}
	};

    /**
     * Unity entry point. It sends onInitCompleted with Success as soon as binding has been
     * requested, before the service connects, even if the app store check set
     * needAppstoreInstallOrUpdate.
     */
    public void Init(String appCode, String iapKey, String publicKey)
    {

		initialize(appCode, iapKey, publicKey);
     
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onInitCompleted", "Success");
    }
    /**
     * Keys are stored first because every later request reads them. onResume runs this again,
     * which repeats the app store check and calls bindService again with the same
     * serviceConnection.
     */
    private void initialize(String appCode, String iapKey, String publicKey) {
    	
    	this.appCode = appCode;
    	this.iapKey = iapKey;
    	this.publicKey = publicKey;
    	
    	isInitialize = true;
    	
    	// Runs before binding so the install or update flag is already set when the first request
    	// arrives; bindService below is attempted either way.
    	checkAppstoreAppStatusAndShowDialog();
    	
		// Explicit intent: the action names the service and setPackage limits it to the app store
		// package, because Android rejects implicit intents for bindService.
		Intent intent = new Intent( NIAP_PAYMENT_SERVICE_IDENTIFIER );
		intent.setPackage( AppstorePackageChecker.APPSTORE_PACKAGE );
		// BIND_AUTO_CREATE starts the service if needed. A false return means no matching service
		// was found; otherwise onServiceConnected arrives later and asynchronously.
		isBinding = UnityPlayer.currentActivity.bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );
    }
    
    /**
     * Copies the Unity string array into a list because the request param takes productCodes as a
     * list. An empty array gives an empty list.
     */
    public void RequestProductInfos(String[] productCodes)
    {
    	
    	ArrayList productCodeList = new ArrayList<String>();
    	
    	for (String productCode : productCodes) {
    		
    		productCodeList.add(productCode);
    	}
    	
    	requestProductInfos(productCodeList);
    }
    /**
     * Product info uses the synchronous path: the worker thread waits for the reply bundle and
     * passes it to onReceivedResult.
     */
    public void requestProductInfos(ArrayList productCodes) {
    	
    	NIAPProductInfosRequestParam requestParam = new NIAPProductInfosRequestParam( iapKey, appCode );
    	requestParam.put( "productCodes", productCodes );
    	
        sendRequest( requestParam );
    }
    
    /**
     * Payments use the callback path. onReceivedResult handles each reply, including a
     * PAYMENT_INTENT_RESULT that launches an IntentSender whose outcome comes back through
     * onActivityResult.
     */
    public void RequestPayment(String productCode, int paymentPrice, String extra)
    {
    	NIAPPaymentRequestParam requestPaymentParam = new NIAPPaymentRequestParam( iapKey, appCode );
		requestPaymentParam.put("productCode", productCode);
		requestPaymentParam.put("paymentPrice", paymentPrice);
		requestPaymentParam.put("extra", extra);

		// The flag is cleared only by a payment sequence, cancel, error or activity result, so a
		// second payment can start only after one of those has happened.
		if ( isPaymentProcessing ){

			// if currently payment process is running, make error callback immediately.
			makeErrorResult( NIAPRequestType.REQUEST_PAYMENT.getCode(), NIAPSDKErrorType.PROCESSING );

		} else {

			// starts payment process! (:p)
			isPaymentProcessing = true;
			sendRequestWithCallback( requestPaymentParam );

		}
    }
    
 // 채널링용 결제 메소드
    public void requestPayment( String productCode, int paymentPrice, String extra, int memberNo ) {
    	
    	// Channeling variant with the same busy check and flow as RequestPayment, but it uses
    	// NIAPChannelingPaymentRequestParam and adds memberNo to the request.
    	NIAPChannelingPaymentRequestParam requestPaymentParam = new NIAPChannelingPaymentRequestParam( iapKey, appCode );
		requestPaymentParam.put( "productCode", productCode );
		requestPaymentParam.put( "paymentPrice", paymentPrice );
		requestPaymentParam.put( "memberNo", memberNo );
		requestPaymentParam.put( "extra", extra );

		if ( isPaymentProcessing ){
			
			// if currently payment process is running, make error callback immediately.
			makeErrorResult( NIAPRequestType.REQUEST_PAYMENT.getCode(), NIAPSDKErrorType.PROCESSING );
			
		} else {

			// starts payment process! (:p)
			isPaymentProcessing = true;
			sendRequestWithCallback( requestPaymentParam );
		}
	}

    /**
     * A receipt lookup needs only iapKey and the payment sequence. It is sent synchronously and
     * its reply is dispatched by onReceivedResult.
     */
    public void RequestReceipt(String paymentSeq)
    {
    	NIAPReceiptRequestParam requestParam = new NIAPReceiptRequestParam(iapKey);
    	requestParam.put("paymentSeq", paymentSeq);
    	
        sendRequest( requestParam );
    }
    
    public void RequestAllProductLicenses()
    {
    	requestAllProductLicenses();
    }
    /**
     * Sends an empty productCodes list on the callback path, unlike requestProductLicenses, which
     * sends the codes the caller gave.
     */
    private void requestAllProductLicenses() {
    	
    	NIAPProductLicensesRequestParam requestParam = new NIAPProductLicensesRequestParam( iapKey, appCode );
    	ArrayList<String> params = new ArrayList<String>();
    	
    	requestParam.put( "productCodes", params );
    	
    	sendRequestWithCallback( requestParam );
    }
    
    public void RequestProductLicenses(String[] productCodes)
    {
    	
    	ArrayList productCodeList = new ArrayList<String>();
    	
    	for (String productCode : productCodes) {
    		
    		productCodeList.add(productCode);
    	}
    	
    	requestProductLicenses(productCodeList);
    }
    private void requestProductLicenses( ArrayList productCodes ) {
    	
    	NIAPProductLicensesRequestParam requestParam = new NIAPProductLicensesRequestParam( iapKey, appCode );
    	requestParam.put( "productCodes", productCodes );
    	
		sendRequestWithCallback( requestParam );
	}
    
    public void RequestProductLicensesHistory()
    {
    	requestProductLicensesHistory();
    }
    /**
     * Same empty list as requestAllProductLicenses plus filter ALL; that key is the only
     * difference between the two requests.
     */
    private void requestProductLicensesHistory() {

    	NIAPProductLicensesRequestParam requestParam = new NIAPProductLicensesRequestParam( iapKey, appCode );

		ArrayList<String> params = new ArrayList<String>();
		
		requestParam.put( "productCodes", params );
		requestParam.put( "filter", "ALL" );

		sendRequestWithCallback( requestParam );
	}
    
    public void GetLocalStoredPurchases()
    {
    	
    	getLocalStoredPurchases();
    }
    /**
     * Starts the scan through purchasesHelper. The listener below runs on the
     * GetReceiptsApiRunnable worker thread, so toasts are posted to the UI thread while
     * UnitySendMessage is called directly.
     */
    private void getLocalStoredPurchases() {

		purchasesHelper.getLocalStoredPurchases(new LocalStoredPurchasesListener() {
			
			@Override
			public void onRetrivePurchasedItem(final List<PurchasedItem> purchasedItemList) {
				
				// An empty list still counts as success and reaches Unity as
				// onGetLocalStoredPurchasesSuccess, with a text message in place of data.
				if (purchasedItemList.size() == 0) {
					
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(UnityPlayer.currentActivity, "there is no stored purchase details in local storage", Toast.LENGTH_SHORT).show();
						}
					});
					
					UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onGetLocalStoredPurchasesSuccess", "there is no stored purchase details in local storage");
					
				} else {
					
					
					// For a non-empty list Unity gets no message here. The items are only logged
					// and shown as toasts, and each signature is checked again against publicKey
					// only for display.
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Toast.makeText(UnityPlayer.currentActivity, "total count : " + purchasedItemList.size(), Toast.LENGTH_SHORT).show();
							Log.i(TAG, "details : " + String.valueOf(purchasedItemList));
							
							for (PurchasedItem purchasedItem : purchasedItemList) {
								
								// verify the signature with the public key
								boolean isSuccessSigning = AppstoreSecurity.verify(
										publicKey,
										purchasedItem.getPurchaseResult(),
										purchasedItem.getSignature()
										);

								Toast.makeText(UnityPlayer.currentActivity, "payment sequence : " + purchasedItem.getPaymentSeq() + ", signing success : " + isSuccessSigning, Toast.LENGTH_SHORT).show();
								
							}
						}
					});
					
				}
				
			}
			
			// The error reaches Unity as code and message joined by DELIMITER.
			@Override
			public void onError(final String code, final String message) {
				
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(UnityPlayer.currentActivity, "Error!! code : " + code + ", message : " + message, Toast.LENGTH_SHORT).show();
					}
				});
				
				UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onGetLocalStoredPurchasesError", converToString(code, message));
			}
		});
	}
    
    /**
     * getLocalStoredPurchases always goes through this field rather than calling the helper logic
     * directly.
     */
    protected PurchasesHelper purchasesHelper = new PurchasesHelper();
    
	protected class PurchasesHelper {
		
		/**
		 * Stores the listener and starts GetReceiptsApiRunnable from inside the ExecuteDelegator
		 * callback, so the scan begins only when the delegator runs it. The listener field is
		 * shared, so a later call replaces the listener that an earlier scan will report to.
		 */
		public void getLocalStoredPurchases(final LocalStoredPurchasesListener localStoredPurchasesListener) {
			
			ExecuteDelegator.getInstance().post(new ExecuteDelegator.ExecuteCallback() {
				
				@Override
				public void callback() {
					
					// working on another thread
					
					mLocalStoredPurchasesListener = localStoredPurchasesListener;
					
					GetReceiptsApiRunnable getReceiptsApiRunnable = new GetReceiptsApiRunnable();
			    	Thread t = new Thread(getReceiptsApiRunnable);
					t.start();
				}
			});
		}
	}
	
	/**
	 * Synchronous request whose post-process listener only logs, since only
	 * APPSTORE_LOGGEDIN_RESULT ever invokes the listener.
	 */
	private void sendRequest( NIAPRequestParam requestParam ){
		
		sendRequest( requestParam, false, new PostProcessListener() {
			
			@Override
			public void doProcess(String result) {
				
				// do nothing!
				Log.w(TAG, "sendRequest do nothing!");
				
			}
		});
	}
	
	/**
	 * Synchronous request with a listener from the caller; AppstoreLoginHelper uses it so the
	 * logged-in reply reaches its AppstoreLoginListener.
	 */
	private void sendRequest( NIAPRequestParam requestParam, PostProcessListener postProcessListener ) {

		sendRequest( requestParam, false, postProcessListener );
	}
	
	/**
	 * Callback-path request. When posted, its logging-only listener still replaces
	 * mNIAPPostProcessListener.
	 */
	private void sendRequestWithCallback( NIAPRequestParam requestParam ) {
		
		sendRequest( requestParam, true, new PostProcessListener() {
			
			@Override
			public void doProcess(String result) {
				
				// do nothing!
				Log.w(TAG, "sendRequestWithCallback do nothing!");
			}
		});
	}

	/**
	 * Main gate for requests: they are dropped with only a log line when the app store needs
	 * install or update, rejected with NOT_READY before initialize, and posted otherwise.
	 * prepareRequest validates before the listener is swapped, so an invalid request leaves the
	 * previous listener in place.
	 */
	private void sendRequest( NIAPRequestParam requestParam, boolean withCallback, PostProcessListener postProcessListener ) {
		
		if (needAppstoreInstallOrUpdate) {
			
			Log.e(TAG, "need to update or install appstore. it will show Updates Dialog and close current activity");
			
		} else if( ! isInitialize ) {

			// REQUEST_CODE is read from the param bundle so the error result carries the request
			// type that failed.
			makeErrorResult( requestParam.getBundle().getString("REQUEST_CODE"), NIAPSDKErrorType.NOT_READY );

		} else {

	        ExecuteDelegator.getInstance().post(new ExecuteDelegator.ExecuteCallback() {

				@Override
				public void callback() {

					// runs API -> DC7 -> DC call back flow.
					// working on another thread

					try {

						// Throws NOT_VALID_PARAM when required parameters are missing; the catch
						// below turns that into an onError message to Unity.
						prepareRequest(requestParam);

						mNIAPPostProcessListener = postProcessListener;

						// Each request gets its own plain thread and nothing orders these threads,
						// so replies to two requests can reach onReceivedResult in either order.
						ApiRunnable apiRunnable = new ApiRunnable( requestParam, withCallback );
						Thread t = new Thread( apiRunnable );
						t.start();

					} catch( NIAPSDKException e ) {

						// Reset here because a rejected payment request would otherwise keep
						// blocking later payments.
						isPaymentProcessing = false;
						makeErrorResult(requestParam.getBundle().getString("REQUEST_CODE"), e.getErrorType());

					}
				}
			});

		}

	}

	/**
	 * Scans every locally stored purchase on its own thread. Completed entries are collected
	 * directly, unfinished ones are rechecked with synchronous receipt requests, and the listener
	 * is told once at the end.
	 */
	private class GetReceiptsApiRunnable implements Runnable {

		public GetReceiptsApiRunnable() {
		}

		@Override
		public void run() {

			List<PurchasedItem> purchasedItemSuccessList = new ArrayList<PurchasedItem>();

			try {

				// 지금까지 패키지 내부에 저장된 구매내역 시퀀스를 하나씩 꺼내옴
				Map<String, String> storedAllPurchases = mLocalPurchasesProcessor.getAllPurchases();

				Iterator<Map.Entry<String, String>> iterator = storedAllPurchases.entrySet().iterator();

				while( iterator.hasNext() ) {

					final Map.Entry<String, String> purchase = iterator.next();

					String paymentSeq = purchase.getKey();

					// 구매 내역이 완전히 저장됐었는지를 확인합니다.
					StoredLocalPurchase storedPurchase = mLocalPurchasesProcessor.getPurchase( paymentSeq );

					// A COMPLETE entry already holds the result and signature saved when it
					// completed, so it goes into the list without a service call.
					if ( storedPurchase.getStatus() == PurchaseStatus.COMPLETE ) {

						// if already saved that one, this purchases is completed payment.

						Log.d(TAG, "GetReceiptsApiRunnable : paymentSeq (" + paymentSeq + ") was completed already");
						PurchasedItem wellCompletedItem = new PurchasedItem(paymentSeq, storedPurchase.getSignature(), storedPurchase.getPurchaseResult());
						purchasedItemSuccessList.add(wellCompletedItem);

					} else {

						// there is something wrong with previous purchase process.
						// request receipt-info to appstore to check this purchase wheter completed or not.

						Log.d(TAG, "GetReceiptsApiRunnable : recheck receipt of payment sequence number (" + paymentSeq + ")");

						NIAPReceiptRequestParam requestParam = new NIAPReceiptRequestParam(iapKey);
						requestParam.put("paymentSeq", paymentSeq);

						// Calls niapService directly, not through sendRequest, so neither the
						// install check nor the initialize check applies here.
						Bundle resultBundle = niapService.sendRequest(requestParam.getBundle());

						if (resultBundle == null) {

							// 요청파라미터 정보가 잘못됐거나 등 다양한 문제에 의해서 resultBundle 이 null 이 될 수 있습니다.
							Log.e(TAG, "GetReceiptsApiRunnable : result's bundle is null!");

						} else {

							NIAPResult niapResult = new NIAPResult(resultBundle);

							// Only a RECEIPT_RESULT can add the item; any other type is handled as
							// an error reply and may delete the local record.
							if ( niapResult.getResultType() == NIAPResultType.RECEIPT_RESULT ) {

								recheckNotCompltedPurchaseAndAddToList(paymentSeq, niapResult, purchasedItemSuccessList);

							} else {

								Log.d(TAG, "GetReceiptsApiRunnable : payment sequence (" + paymentSeq + ") received error result - " + niapResult.getResult());

								removeLocalPurchaseIfNotExistsReceipt(paymentSeq, niapResult);

							}

						}

					}

				}

				// 결과 정보를 기다리고 있던 핸들러를 활용해서 성공 이력을 콜백으로 넘깁니다.
				doSuccessCallback(purchasedItemSuccessList);

			} catch( RemoteException e ) {

				// Any failure ends the whole loop, so items already collected are not reported and
				// the listener receives only the error.
				isPaymentProcessing = false;
				doErrorCallback( NIAPSDKErrorType.REMOTE );

			} catch( Exception e ) {

				isPaymentProcessing = false;
				Log.e(TAG, "Unknown exception has occurred! check logcat please.", e );
				doErrorCallback( NIAPSDKErrorType.UNKNOWN );

			}

		}

		/**
		 * Deletes the local record only when the reply code equals NOT_EXISTS_RECEIPT_CODE. Other
		 * error codes keep the record, so a later scan asks again.
		 */
		private void removeLocalPurchaseIfNotExistsReceipt(String paymentSeq, NIAPResult niapResult) {

			// 일반적 IAP SDK 사용시에는 이 부분을 앱 개발자가 신경쓸 필요가 없습니다.
			// 설 명 : 패키지 내부에 존재하는 쓰레기 paymentSeq 를 리스트 형태로 가지고 있다가
			//		   APS 서버에서 "결제가 존재하질 않습니다!" 라는 응답을 받았을 경우 접근하도록 합니다.
			//		   결제 흐름이 중간에 문제가 생기는, 예를 들면 기기내에 저장된 결제 정보가 APS 서버에 전송하는
			//		   과정에서 잘못되었던 것일 경우 이런 케이스 가능합니다.

			String responseMessage = niapResult.getValueFromJsonResult("code");

			// 더이상 APS 서버에 존재하지 않는 결제 정보를 패키지 내에서 삭제합니다.
			if ( responseMessage.equals(NOT_EXISTS_RECEIPT_CODE) ) {

				Log.d(TAG, "GetReceiptsApiRunnable : not exists receipt.. ");
				mLocalPurchasesProcessor.removePurchase( paymentSeq );

			}

		}

		/**
		 * The signature is checked over the raw result text before the receipt is trusted.
		 * Example: stored sequence 1001 and a receipt sequence of 1001 with a valid signature
		 * upgrade the record to complete and add it to the list, so the next scan skips the call.
		 * A receipt sequence of 1002 is only logged and the pending record is kept.
		 */
		private void recheckNotCompltedPurchaseAndAddToList(String paymentSeq, NIAPResult result, List<PurchasedItem> purchasedItemSuccessList) {

			String receiptPaymentSeq = SimpleJsonParser.getStringValueFromJsonText(result.getValueFromJsonResult("receipt"), "paymentSeq");
			String signature = SimpleJsonParser.getStringValueFromJsonText(result.getExtraValue(), "signature");

			if ( TextUtils.isEmpty(signature) || !AppstoreSecurity.verify(publicKey, result.getResult(), signature) ) {

				Log.e(TAG, "GetReceiptsApiRunnable : signature verifying failure. payment sequence (" + paymentSeq + ")");
				return;
			}

			if ( receiptPaymentSeq.equals(paymentSeq) ) {

				// requested payment sequence & receipt's payment sequence is same! so it is success result!

				Log.e(TAG, "GetReceiptsApiRunnable : retrived data was success result! wow!! payment sequence (" + paymentSeq + ")");

				// 패키지에 저장되어 있던 리모트 메소드 호출에 실패한 결제 내역을 검증할 때처럼 보이네요.
				mLocalPurchasesProcessor.savePurchaseWhenCompleted(paymentSeq, result.getResult(), signature);
				purchasedItemSuccessList.add(new PurchasedItem(paymentSeq, signature, result.getResult()));

			} else {

				// 결제 요청이 갔다가 도중에 APS 에서 문제가 생기면 이렇게 응답이 옵니다. (전화/문자 결제의 경우)
				// payment sequence 가 다르고 주문가능한 전화번호와 같은 값들도 없기 때문에 이경우 무시합니다.

				Log.e(TAG, "GetReceiptsApiRunnable : error response data!! receipt's payment sequence (" + receiptPaymentSeq +
						"), requested payment sequence ( " + paymentSeq + ")");
			}

		}

		/**
		 * The list goes to the listener first, then marked entries are deleted. Marks must
		 * therefore be set during onRetrivePurchasedItem, because removal runs right after it
		 * returns. With no listener nothing is reported or removed.
		 */
		private void doSuccessCallback(List<PurchasedItem> purchasedItemSuccessList) {

			Log.d(TAG, "GetReceiptsApiRunnable do callback!!");

			// if the listener was set,
			// do callback

			if( mLocalStoredPurchasesListener != null ) {
				mLocalStoredPurchasesListener.onRetrivePurchasedItem( purchasedItemSuccessList );
				removeMarkedItem( purchasedItemSuccessList );
			}

		}

		private void removeMarkedItem(List<PurchasedItem> purchasedItemSuccessList) {

			Iterator<PurchasedItem> removeIterator = purchasedItemSuccessList.iterator();

			while (removeIterator.hasNext()) {

				PurchasedItem removeItem = removeIterator.next();

				if ( removeItem.isMarkedToRemove() ) {

					mLocalPurchasesProcessor.removePurchase( removeItem.getPaymentSeq() );

				}

			}
		}

		/**
		 * Passes the SDK error code and description; with no listener the error goes no further
		 * than the log line.
		 */
		private void doErrorCallback( NIAPSDKErrorType sdkErrorType ) {

			Log.d(TAG, "GetReceiptsApiRunnable do callback!!");

			if( mLocalStoredPurchasesListener != null ) {
				mLocalStoredPurchasesListener.onError( sdkErrorType.getCode(), sdkErrorType.getDesc() );
			}

		}

	}

	/**
	 * Runs one request against the bound service on a worker thread, then feeds the reply into
	 * onReceivedResult.
	 */
	private class ApiRunnable implements Runnable {

		private Bundle paramBundle;
		private NIAPServiceCallback callback;
		private boolean withCallback;

		public ApiRunnable( NIAPRequestParam request, boolean withCallback ) {

			// Bundle 정보로 변경합니다.
			paramBundle = request.getBundle();

			// 콜백방식 여부를 지정합니다.
			this.withCallback = withCallback;

		}

		@Override
		public void run() {

			Log.v(NIAP_DC_TAG, "[NIAP_DC] DC6 handler thread!");

			try{

				Bundle resultBundle;
				// With a callback the service returns at once. The returned bundle still goes to
				// onReceivedResult, where a USE_ONLY_CALLBACK type is skipped.
				if ( withCallback ) {

					// 해당 메소드를 호출하면 정보를 기다리지 않고 바로 return 됩니다.
					// 이후에 결과 데이터는 callback 을 통해서 receive 하게 됩니다.
					resultBundle = niapService.sendRequestWithCallback( paramBundle, niapServiceCallback );

				} else {

					// 해당 메소드를 호출하면 결과 데이터를 기다립니다. return 된 bundle 에 결과가 존재합니다.
					resultBundle = niapService.sendRequest( paramBundle );

				}

				if (resultBundle == null) {
					makeErrorResult(paramBundle.getString("REQUEST_CODE"), NIAPSDKErrorType.NOT_VALID_RESPONSE );
				}

				Log.d(TAG, "returns onReceiveResult!");
				onReceivedResult(resultBundle);

			} catch (RemoteException e) {

				isPaymentProcessing = false;
				makeErrorResult(paramBundle.getString("REQUEST_CODE"), NIAPSDKErrorType.REMOTE);

			} catch (Exception e) {

				// Other exceptions are only logged and reset the payment flag; no result is sent
				// to Unity for them.
				isPaymentProcessing = false;
				Log.e(TAG, "Unknown exception has occurred! check logcat please.", e);

			}

		}

	}

	/**
	 * Single dispatch point for replies from synchronous calls, the binder callback and
	 * onActivityResult, so it can run on worker, binder or main threads. Each payment case updates
	 * the local record before Unity is notified.
	 */
	private void onReceivedResult( Bundle resultBundle ){

		Log.v(NIAP_DC_TAG, "[EXECUTE] DC7 handler thread!");

		// 결과데이터를 NIAPResult 로서 생성
		try {

			NIAPResult result = new NIAPResult( resultBundle );

			Log.d(TAG, "onReceivedResult result type : " + result.getResultType() );

			Log.v(NIAP_DC_TAG, "[EXECUTE] DC8 handler thread!");

			switch ( result.getResultType() ) {

			// Saves a pending record that stays incomplete until a verified success marks it
			// complete; GetReceiptsApiRunnable rechecks pending records later.
			case PAYMENT_SEQ_RESULT :

				// local storage purchaes history processing
				mLocalPurchasesProcessor.saveNewPurchase(result.getValueFromJsonResult("paymentSeq"));

				onReceivedPaymentSeq( result );

				break;

			case PRODUCT_INFOS_RESULT :

				// 1. 네이버 앱스토어에 등록된 상품정보들을 받습니다.
				// 1-1. callback 인터페이스의 멤버 메소드를 호출합니다.

				onReceivedProductInfos( result );

				break;

			case PAYMENT_SUCCESS_RESULT :

				// local storage purchaes history processing
				String paymentSeq = SimpleJsonParser.getStringValueFromJsonText(result.getValueFromJsonResult("receipt"), "paymentSeq");
				String signature = SimpleJsonParser.getStringValueFromJsonText(result.getExtraValue(), "signature");

				// The signature covers the raw result string. An empty or failing signature ends
				// the payment with NOT_VALID_RESPONSE, and the local record stays pending.
				if ( TextUtils.isEmpty(signature) || !AppstoreSecurity.verify(publicKey, result.getResult(), signature) ) {

					Log.e(TAG, "payment result signature verifying failure");
					isPaymentProcessing = false;
					makeErrorResult(resultBundle.getString("REQUEST_CODE"), NIAPSDKErrorType.NOT_VALID_RESPONSE );
					break;
				}

				mLocalPurchasesProcessor.savePurchaseWhenCompleted(paymentSeq, result.getResult(), signature);

				onPaymentCompleted( result );

				break;

			// cancelLatestPurchase acts on the most recent record, not on a payment sequence taken
			// from this result.
			case PAYMENT_CANCEL_RESULT:

				// local storage purchaes history processing
				mLocalPurchasesProcessor.cancelLatestPurchase();

				onPaymentCanceled( result );
				break;

			case RECEIPT_RESULT:

				// 1. callback 인터페이스의 멤버 메소드를 호출합니다.

				onReceivedReceipt( result );

				break;

			// The bundle carries a PendingIntent under iapIntent. Its IntentSender is started on
			// the Unity activity, and the outcome returns through onActivityResult with
			// NIAP_REQUEST_CODE.
			case PAYMENT_INTENT_RESULT:

				// 1. PendingIntent 로 부터 액티비티를 실행시킵니다.

				PendingIntent pendingIntent = resultBundle.getParcelable("iapIntent");

				try {

					UnityPlayer.currentActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), NIAP_REQUEST_CODE, null, 0, 0, 0);

				} catch (Exception e) {

					// IntentSender 를 호출하지 못했을 경우 이 곳으로 흐름이 전개됩니다.

					isPaymentProcessing = false;
					makeErrorResult(resultBundle.getString("REQUEST_CODE"), NIAPSDKErrorType.NOT_VALID_RESPONSE );
				}

				break;

			case GET_LICENSES_RESULT:

				// 1. callback 인터페이스의 멤버 메소드를 호출합니다.

				onReceivedLicenses( result );

				break;

			// Calls whatever listener the latest posted request installed. For a login check, that
			// is the AppstoreLoginListener passed to checkAppstoreLoggedIn.
			case APPSTORE_LOGGEDIN_RESULT :
				// make callback.

				mNIAPPostProcessListener.doProcess( result.getResult() );

				break;

			case ERROR_RESULT:

				// 1. callback 인터페이스의 멤버 메소드를 호출합니다.

				isPaymentProcessing = false;
				onError( result );

				break;

			case USE_ONLY_CALLBACK:

				Log.i(TAG, "use only callback! skip this result processing." );

				break;

			default :

				// 1. 예상치 못한 응답결과, 즉 문제가 생기는 케이스 입니다.
				// 2. ResultType 이 추가가 되지 않았을 케이스에도 이곳에 해당됩니다.

				isPaymentProcessing = false;
				makeErrorResult(resultBundle.getString("REQUEST_CODE"), NIAPSDKErrorType.NOT_VALID_RESPONSE );
				break;

			}

		} catch( NIAPSDKException e ) {

			// NIAPResult 가 resultBundle 을 파라미터로 받아서 생성되는 시점에서 예외가 발생할 수 있습니다.
			// 이 경우 NIAPSDKException 이 발생하게 되어서 이곳으로 예외 처리 흐름이 전개 됩니다.

			isPaymentProcessing = false;
			// REQUEST_CODE is read from the raw bundle because no NIAPResult could be built.
			makeErrorResult(resultBundle.getString("REQUEST_CODE"), e.getErrorType() );

		} catch( Exception e ) {

			// has occurred unknown exception.. check please!

			isPaymentProcessing = false;
			Log.e(TAG, "Unknown exception has occurred! check logcat please.", e );
		}

	}

	/**
	 * Clears the payment flag for any request code, then dispatches the extras of an
	 * NIAP_REQUEST_CODE result like any service reply. A null data intent lands in the catch and
	 * is only logged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(TAG, "onActivityResult!");
		isPaymentProcessing = false;
		
		if (requestCode==NIAP_REQUEST_CODE) {
			
			try{
				
				Bundle resultBundle = data.getExtras();
				onReceivedResult(resultBundle);
				
			}catch(Exception e){

				Log.e(TAG, "onActivityResult has error occured!", e);
			}
		}
	}
	
    private void prepareRequest( NIAPRequestParam requestParam ) throws NIAPSDKException {

		// NIAPRequestParam 의 isNotValidParams() 메소드를 호출해서 필수 파라미터 체크한다.
		// true 가 return 될 경우에는 NIAPSDKException 에러를 발생시킨다.
    	if ( requestParam.isNotValidParams() ){
    		throw new NIAPSDKException( NIAPSDKErrorType.NOT_VALID_PARAM );
    	}
    
	}

	/**
	 * Connecting clears the payment flag, so a payment interrupted by a reconnect no longer blocks
	 * new ones.
	 */
	private void setValuesWhenServiceBinded() {
		
		isPaymentProcessing = false;
		isBinding = true;
	}
	
	/**
	 * Nulling niapService makes later worker calls fail until the next connect.
	 */
	private void setValuesWhenServiceUnbinded() {
		
		niapService = null;
		isPaymentProcessing = false;
		isBinding = false;
	}

    /**
     * Shows the matching dialog and sets needAppstoreInstallOrUpdate when the app store is missing
     * or outdated. An installed, current app store leaves the flag unchanged.
     */
    private void checkAppstoreAppStatusAndShowDialog() {

    	if (AppstorePackageChecker.isAppStoreInstalled( UnityPlayer.currentActivity ) ) {

    		Log.i(TAG, "appstore was installed already..");
    		
    		if( AppstorePackageChecker.needAppstoreUpdate( UnityPlayer.currentActivity ) ) {
    			
    			Log.i(TAG, "need to update appstore..");
    			NIAPAlertDialog.showAppstoreUpdate( UnityPlayer.currentActivity );
    			
    			needAppstoreInstallOrUpdate = true;
    		}
    		
    	} else {

    		Log.e(TAG, "appstore is not installed!!");
    		NIAPAlertDialog.showAppstoreNotFound( UnityPlayer.currentActivity );
    		
    		needAppstoreInstallOrUpdate = true;
    	}

	}

    /**
     * Unbinds only while bound. ExecuteDelegator is stopped here as well, because Android does not
     * call onServiceDisconnected for an explicit unbind.
     */
    protected void onDestroy() {

        if (isBinding) {
        	UnityPlayer.currentActivity.unbindService(serviceConnection);
            setValuesWhenServiceUnbinded();
            
            ExecuteDelegator.getInstance().stop();
        }
    }


    /**
     * Calling initialize again also repeats the app store check, so the dialog can appear again on
     * each resume.
     */
    protected void onResume() {

    	// 다른 액티비티에 갔다가 돌아오는 경우 다시 초기화 해줘야 합니다.
    	// NIAPService 는 액티비티와 서비스간의 연동된 정보입니다. 따라서 다른 액티비티로 갔다가 자신으로 돌아오게 되는 경우
    	// 다시 서비스를 binding 시켜줘야 합니다. (androidManifest 에 "android:launchMode" 를 "singleTask" 나 "singleInstance"
    	// 로 선언해주면 다른 액티비티로 전환되는 경우도 resume 상태로 전환되기는 합니다.
    	// onResume 호출 시점에서는 항상 다시 bind 시켜주면 됩니다.
    	
    	if (isInitialize) initialize(appCode, iapKey, publicKey);

    }
 
	/**
	 * Unity receives one string with four DELIMITER-separated fields: request type code, result
	 * type code, result text, and extra value or empty. Example: codes A and B, result {x} and a
	 * null extra give A(*^o^*)B(*^o^*){x}(*^o^*) with an empty last field.
	 */
	private String converToString( NIAPResult result ){

    	StringBuilder sb = new StringBuilder();

        sb.append( result.getRequestType().getCode() );
        sb.append(DELIMITER);
        sb.append( result.getResultType().getCode() );
        sb.append(DELIMITER);
        sb.append( result.getResult() );
        sb.append(DELIMITER);
        sb.append( result.getExtraValue() != null ? result.getExtraValue() : "" );

        return sb.toString();
    }
    
    /**
     * Two-field form used for stored purchase errors: code, then DELIMITER, then message.
     */
    private String converToString(String code, String message) {
    	
    	return code + DELIMITER + message;
    }

	// -- NIAPEventListener ---------------------------------------------
	@Override
	public void onPaymentCompleted( NIAPResult result ) {
		
		// Reached only after the signature check in onReceivedResult has passed; this handler
		// leaves isPaymentProcessing as it is.
		Log.v(NIAP_DC_TAG, "[EXECUTE] DCc1 handler thread!");
		
		showResultMessage( "onPaymentCompleted", result );
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onPaymentCompleted",
				converToString( result ));
		
	}
	
	@Override
	public void onReceivedProductInfos( NIAPResult result ) {
		
		Log.v(NIAP_DC_TAG, "[EXECUTE] DCc2 handler thread!");
		
		showResultMessage( "onReceivedProductInfos", result );
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReceivedProductInfos",
				converToString( result ));
		
	}
	
	@Override
	public void onReceivedPaymentSeq( NIAPResult result ) {
		
		// The flag is cleared as soon as a payment sequence arrives, before the payment finishes,
		// so a new payment request can start from that point.
		isPaymentProcessing = false;
		Log.v(NIAP_DC_TAG, "[EXECUTE] DCc3 handler thread!");
		
		showResultMessage( "onReceivedPaymentSeq", result );
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReceivedPaymentSeq",
				converToString( result ) );
		
	}

	@Override
	public void onReceivedReceipt( NIAPResult result ) {
		
		Log.v(NIAP_DC_TAG, "[EXECUTE] DCc4 handler thread!");
		
		showResultMessage( "onReceivedReceipt", result );
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReceivedReceipt",
				converToString( result ));
		
	}

	@Override
	public void onPaymentCanceled( NIAPResult result ) {
		
		isPaymentProcessing = false;
		Log.v(NIAP_DC_TAG, "[EXECUTE] DCc5 handler thread!");
		
		showResultMessage( "onPaymentCanceled", result );
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onPaymentCanceled",
				converToString( result ) );
        
	}
	
	@Override
	public void onReceivedLicenses( NIAPResult result ) {
		
        // Unity receives the licences before verifySignature runs. The verification outcome only
        // appears as a toast and does not change what was sent.
        showResultMessage( "onReceivedLicenses", result );
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReceivedLicenses",
				converToString( result ));
        
        verifySignature( result );
	}

	/**
	 * Reads signature from the extra value JSON. A parse error, or a missing key, which getString
	 * reports as JSONException, ends the check after a log line.
	 */
	private void verifySignature( NIAPResult result ) {
		
		String signedData = result.getResult();
		String signature = "";
		
		try {
			
			signature = new JSONObject( result.getExtraValue() ).getString("signature");
		} catch (JSONException e) {
			
			Log.e(TAG, "error has occred while parsing json!");
			return;
		}
		
		if (TextUtils.isEmpty(signature)) {
			
			Log.e(TAG, "empty signature data");
			
		} else {
			
			boolean isValidSignature = AppstoreSecurity.verify(publicKey, signedData, signature);
			
			if (isValidSignature) {
				
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(UnityPlayer.currentActivity, "signature verifying success", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(UnityPlayer.currentActivity, "signature verifying failure", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		}
		
	}
	
	@Override
	public void onError( NIAPResult result ) {
		
		showErrorMessage( result );
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onError",
				converToString(result));
		
	}
	
	/**
	 * Parses the result as JSON with code and message fields. If parsing fails, the code falls
	 * back to ERS999 even when code itself parsed and only message was missing, and the message
	 * keeps the generic text. With a null result, nothing is shown and only a log line with empty
	 * fields is written.
	 */
	public void showErrorMessage( NIAPResult result ){
    	
    	String requestDesc = "";    	
    	String errorCode = ""; 		
    	String errorMessage = "";
    	
    	if (result != null){
    		
    		requestDesc = result.getRequestType().getDesc();
    		errorMessage = "unknown error has occured";
    		
    		try{
    			
    			JSONObject resultJson = new JSONObject( result.getResult() );
                
                errorCode = resultJson.getString("code");
                errorMessage = resultJson.getString("message");
                
    		}catch(Exception e){
    			
    			errorCode = "ERS999";
    		}
    		
    		final String errorText = errorMessage;
        	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        		
        		@Override
        		public void run() {
        			Toast.makeText(UnityPlayer.currentActivity, errorText, Toast.LENGTH_SHORT).show();
        		}
        	});
    	}
    	
    	Log.i(NIAP_DC_TAG, "Request Type : " + requestDesc + ",\nError Code : " + errorCode + ",\nError Description " + errorMessage );
    }
    
    /**
     * Logs and toasts the same four-line summary; result must not be null, because its request
     * type is read directly.
     */
    public void showResultMessage( String message, NIAPResult result ){

    	final String resultMessage = "[ " + message + " ]";
    	final String requestDesc = "Request Type : " + result.getRequestType().getDesc();
    	final String resultDetail = "Result Detail : " + result.getResult();
    	final String resultExtraValue = "Extra Value : " + result.getExtraValue();
    	
    	Log.i(NIAP_DC_TAG, resultMessage + "\n" + requestDesc + "\n" + resultDetail + "\n" + resultExtraValue);
    	
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			
    			Toast.makeText(
    					UnityPlayer.currentActivity,
    					resultMessage + "\n" + requestDesc + "\n" + resultDetail + "\n" + resultExtraValue,
    					Toast.LENGTH_SHORT
    					).show();
    		}
    	});

    }
    
    /**
     * Builds a local ERROR result tagged with the request type found from requestCode, so SDK-side
     * failures reach Unity through the same onError path as service errors.
     */
    protected void makeErrorResult( String requestCode, NIAPSDKErrorType errorType ){
    	
    	NIAPRequestType requestType = NIAPRequestType.getObjFromCode( requestCode );
    	NIAPResult errorResult = NIAPResult.error( requestType, errorType.toJSONString() );
    	onError( errorResult );
    	
    }
	
    /**
     * Sends a logged-in check synchronously with the caller's listener. The answer comes back as
     * APPSTORE_LOGGEDIN_RESULT, which calls that listener's doProcess with the raw result text.
     */
    protected class AppstoreLoginHelper {
    	
    	public void checkAppstoreLoggedIn( AppstoreLoginListener appstoreLoginListener ) {
    		
    		NIAPAppstoreLoggedInRequestParam requestParam = new NIAPAppstoreLoggedInRequestParam( iapKey, appCode );
    		
    		sendRequest( requestParam, appstoreLoginListener );
    		
    	}
    	
    }
}
