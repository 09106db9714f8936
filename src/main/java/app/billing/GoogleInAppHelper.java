/*
 * Wraps the Play Store in-app billing service (API version 3) for one activity. startSetup binds
 * to the service and records which item types it supports, and the query, consume and purchase
 * calls check those flags first. Queries of owned items page through the service and keep only
 * purchases whose signature verifies against the embedded public key. A purchase starts in
 * launchPurchaseFlow, which opens the buy screen under REQUEST_CODE_PURCHASE, and ends when the
 * activity passes its result into handleActivityResult. Results reach callers through the listener
 * interfaces, and dispose unbinds the service and drops the activity reference.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import app.error.SignatureVerifier;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GoogleInAppHelper {

	// Billing response codes
	public final static int RESULT_OK = 0;
	public final static int RESULT_USER_CANCELED = 1;
	public final static int RESULT_BILLING_UNAVAILABLE = 2;
	public final static int RESULT_ITEM_UNAVAILABLE = 3;
	public final static int RESULT_DEVELOPER_ERROR = 4;
	public final static int RESULT_ERROR = 5;
	public final static int RESULT_ITEM_ALREADY_OWNED = 6;
	public final static int RESULT_ITEM_NOT_OWNED = 7;
	public final static int RESULT_MISSING_PARAMETER = 8;

	/**
	 * Keys under which the billing service places codes, lists and intents in its bundles and
	 * result intents; RESPONSE_CODE is read by both getResponseCode helpers.
	 */
	public final static String RESPONSE_CODE = "RESPONSE_CODE";
	public final static String DETAILS_LIST = "DETAILS_LIST";
	public final static String BUY_INTENT = "BUY_INTENT";
	public final static String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public final static String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public final static String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public final static String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public final static String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public final static String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/**
	 * Request code for the buy screen; handleActivityResult ignores any result whose request code
	 * differs.
	 */
	public final static int REQUEST_CODE_PURCHASE = 100;

	protected Activity activity;
	/**
	 * Set when the service connects and cleared on disconnect or dispose; calls on it assume setup
	 * has finished.
	 */
	protected IInAppBillingService billingService;
	protected ServiceConnection serviceConnection;
	public final static String SUBS_TYPE = "sub";
	private final static String TAG = "GoogleInAppHelper";
	/**
	 * Key passed to SignatureVerifier for purchase data, both when listing owned items and after a
	 * new purchase.
	 */
	private final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo1blJRAVjI9Qw5fgo50Q0NQyn3E60HG04QDMukUs3UpOPY1Yh/WN9IqEZD0/KYak+nFEp1p+Uh80jDOk7HmlXUYH3y/4PNdBFCbGbGEVuh0Ndua9f8iLoDXfVkApXHkWRzqCi666w3p4+BCMtPUKpd3zNiSWGnplfS6/2vDYuGje7UyF31g+Ny2jSy/xSNNikheKvdtl75mDvittH/QtH+ikzlqliHzCVox9qh9i73D9TZpM1+9TuN+0e7rfVk+RNTOntFzZGJmEqoECAM6zdq8QoaghDIkNu4r2zE5pLFAwO4EkpbUs0mqqA3V9oE+SGzfpJGErNhzgJbuKUsniXQIDAQAB";
	
	/**
	 * Written by the connection callback from isBillingSupported answers and cleared on
	 * disconnect; read by isBillingTypeSupported.
	 */
	public boolean inAppSupported = false;

	public boolean subsSupported = false;

	/**
	 * The string of each constant is the type argument sent to the service's support, query and
	 * purchase calls.
	 */
	public enum ItemType {
		ITEM_TYPE_INAPP("inapp"),
		ITEM_TYPE_SUBS("subs");

		private String value;

		private ItemType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public interface SetupListener {
		void onSetupFinished(boolean billingSupported);
	}

	public interface InventoryListener {
		/**
		 * On success the two lists are index-aligned, so the sku at position i matches the
		 * purchase data at i; on failure both are null.
		 */
		void onQueryFinished(boolean success, List<String> ownedSkus, List<String> ownedPurchasePayloads);
	}
	
	public interface ConsumeListener {
		void onConsumeFinished(boolean success);
	}

	public interface PurchaseListener {
		void onPurchaseSucceeded(String purchaseData);
		void onPurchaseFailed();
		void onItemAlreadyOwned(String sku, ItemType itemType, String developerPayload);
	}

	public GoogleInAppHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A missing code counts as RESULT_OK; an Integer or Long is returned as an int (Long 6 gives
	 * 6), and any other type throws.
	 */
	public static int getResponseCodeFromIntent(Intent data) {
		Bundle bundle = data.getExtras();
		Object code = bundle.get(RESPONSE_CODE);
		if (code == null)
			return RESULT_OK;
		else if (code instanceof Integer)
			return ((Integer)code).intValue();
		else if (code instanceof Long)
			return (int) ((Long)code).longValue();
		else
			throw new RuntimeException();
	}

	/**
	 * Same decoding as getResponseCodeFromIntent, applied to a bundle returned directly by the
	 * service.
	 */
	public static int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle.get(RESPONSE_CODE);
		if (code == null)
			return RESULT_OK;
		else if (code instanceof Integer)
			return ((Integer)code).intValue();
		else if (code instanceof Long)
			return (int) ((Long)code).longValue();
		else
			throw new RuntimeException();
	}

	public void dispose() {
		Logger.debug(TAG, "dispose()");
		// Unbinding needs both the connection and the activity; afterwards the helper keeps no
		// activity or service reference.
		if (serviceConnection != null && activity != null) {
			activity.unbindService(serviceConnection);
		}
		activity = null;
		serviceConnection = null;
		billingService = null;
	}

	/**
	 * The listener is called only when the type is supported; otherwise the method returns with no
	 * callback.
	 */
	public void queryInventory(final ItemType itemType, final InventoryListener listener) {
		Logger.debug(TAG, "checkInventory");
		
		if (isBillingTypeSupported(itemType)) {

			try {
				List<String> purchaseDatas = new ArrayList<String>();
				List<String> productIds = new ArrayList<String>();
				// A null token asks for the first page; each page's token requests the next until
				// one comes back empty.
				String continuationToken = null;
				
				do {
					Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(),
							itemType.getValue(), continuationToken);
					
					// A page is used only if its code is OK and all three lists are present;
					// otherwise the token keeps its previous value.
					if (getResponseCodeFromBundle(ownedItems) == RESULT_OK 
							&& ownedItems.containsKey(INAPP_PURCHASE_ITEM_LIST) 
							&& ownedItems.containsKey(INAPP_PURCHASE_DATA_LIST) 
							&& ownedItems.containsKey(INAPP_DATA_SIGNATURE_LIST)) {
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatureList = ownedItems.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
						if (ownedSkus != null && purchaseDataList != null && signatureList != null) {
							// The three lists are parallel; the shortest bounds the loop, so sizes
							// 3, 3 and 2 check only the first two entries.
							int count = Math.min(ownedSkus.size(), Math.min(purchaseDataList.size(), signatureList.size()));
							for (int i = 0; i < count; i++) {
								String purchaseData = purchaseDataList.get(i);
								String signature = signatureList.get(i);
								// An entry is kept only with non-empty data and a signature that
								// verifies against publicKey; rejected skus are logged and left
								// out.
								if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty(signature)
										&& SignatureVerifier.verify(publicKey, purchaseData, signature)) {
									productIds.add(ownedSkus.get(i));
									purchaseDatas.add(purchaseData);
								} else {
									Logger.debug(TAG, "Purchase signature verification failed for sku : " + ownedSkus.get(i));
								}
							}
						}
						continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
					}
					
				} while (!TextUtils.isEmpty(continuationToken));
				// Reported once, after the last page, with the accepted skus and their purchase
				// data in matching order.
				listener.onQueryFinished(true, productIds, purchaseDatas);
			} catch (RemoteException e) {
				Logger.error(TAG, "checkInventory failed.", e);
				// A remote failure on any page discards what was gathered and reports failure with
				// null lists.
				listener.onQueryFinished(false, null, null);
			}
		}
	}

	/**
	 * 소비성 아이템 정보 삭제
	 * @param itemType
	 * @param listener
	 */
	public void consumePurchase(final ItemType itemType, final String purchaseToken, final ConsumeListener listener) {
		Logger.debug(TAG, "consume");
		
		if (isBillingTypeSupported(itemType)) {
			try {
				// The service answers with a response code and only RESULT_OK counts as consumed;
				// as with the query, an unsupported type produces no callback.
				int response = billingService.consumePurchase(3, activity.getPackageName(), purchaseToken);
				if (response == RESULT_OK) {
					listener.onConsumeFinished(true);
				} else {
					listener.onConsumeFinished(false);
				}
			} catch (RemoteException e) {
				Logger.error(TAG, "consume err. ", e);
				listener.onConsumeFinished(false);				
			}
		}
	}

	public void startSetup(final SetupListener listener) {

		// These callbacks run after bindService returns, so the support flags and billingService
		// are set only once onServiceConnected fires.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(TAG, "Billing service connected");

				billingService = IInAppBillingService.Stub.asInterface(service);
				
				String packageName = activity.getPackageName();
				try {

					for (ItemType itemType : ItemType.values()) {
						// A non-zero answer clears that type's flag without failing setup.
						int response = billingService.isBillingSupported(3, packageName, itemType.getValue());

						// 각 Item Type 별로 지원 여부를 따로 확인해야 한다.
						switch (itemType) {
							case ITEM_TYPE_INAPP:
								if (response == RESULT_OK) {
									inAppSupported = true;
								} else {
									inAppSupported = false;
								}
								break;

							case ITEM_TYPE_SUBS:
								if (response == RESULT_OK) {
									subsSupported = true;
								} else {
									subsSupported = false;
								}
								break;
						}
					}
				} catch (RemoteException e) {
					Logger.error(TAG, "serviceConnected failed.", e);
					if (listener != null) {
						listener.onSetupFinished(false);
					}
					return;
				}

				if (listener != null) {
					// True here means only that both checks finished; the per-type flags say which
					// types are usable.
					listener.onSetupFinished(true);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Logger.debug(TAG, "Billing service disconnected");
				// After a disconnect both flags read false, so the billing calls do nothing until
				// a new connection sets them.
				billingService = null;
				inAppSupported = false;
				subsSupported = false;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is tried only if some service answers the intent; if none does, the listener
		// hears false at once and no connection is made.
		if (!activity.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			if (listener != null) {
				listener.onSetupFinished(false);
			}
		}
	}

	public void launchPurchaseFlow(final PurchaseListener listener, final String sku,
			final ItemType itemType, final String developerPayload) {
		
		Logger.debug(TAG, "purchase");

		if (isBillingTypeSupported(itemType)) {
			try {
				// developerPayload travels with the request, and the same value is passed back to
				// onItemAlreadyOwned.
				Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), sku,
						itemType.getValue(), developerPayload);

				int response = getResponseCodeFromBundle(buyIntentBundle);
				
				Logger.debug(TAG, "purchase response : " + response);
				
				switch (response) {
				case RESULT_OK:
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
					// The result comes back through the activity's onActivityResult under
					// REQUEST_CODE_PURCHASE and must be handed to handleActivityResult.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
							REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
					break;
				
				case RESULT_BILLING_UNAVAILABLE:
				case RESULT_ITEM_UNAVAILABLE:
				case RESULT_DEVELOPER_ERROR:
				case RESULT_ERROR:
				case RESULT_USER_CANCELED:
				case RESULT_MISSING_PARAMETER:
				case RESULT_ITEM_ALREADY_OWNED:
					listener.onPurchaseFailed();
					break;
					
				// Code 7 goes to onItemAlreadyOwned; codes not listed in this switch reach no
				// callback.
				case RESULT_ITEM_NOT_OWNED:
					listener.onItemAlreadyOwned(sku, itemType, developerPayload);
					break;
				}

			} catch (IntentSender.SendIntentException | RemoteException e) {
				// Failure to start the buy screen or to reach the service is reported as a failed
				// purchase.
				Logger.error(TAG, "purchase err. ", e);
				listener.onPurchaseFailed();
			}
		}
	}

	/**
	 * Reads the flags set during setup, so it is false before onServiceConnected and after a
	 * disconnect.
	 */
	public boolean isBillingTypeSupported(ItemType type) {
		boolean result = false;
		
		switch (type) {
		case ITEM_TYPE_INAPP:
			result = inAppSupported;
			break;

		case ITEM_TYPE_SUBS:
			result = subsSupported;
			break;
		}

		return result;
	}

	public boolean handleActivityResult(PurchaseListener listener, int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "handleActivityResult");

		// Returns true on every path, including results meant for other requests.
		if (requestCode != REQUEST_CODE_PURCHASE) {
			return true; // Not a purchase request
		}

		if (data == null) {
			return true; // No result intent
		}

		int responseCode = getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);

		// Success needs both the activity result and the billing response to be OK, plus non-empty
		// purchase data and signature.
		if (resultCode == Activity.RESULT_OK && responseCode == RESULT_OK) {
			if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(dataSignature)) {
				if (listener != null) {
					listener.onPurchaseFailed();
				}
				return true;
			}
			Logger.debug(TAG, "responseCode : " + responseCode);
			Logger.debug(TAG, "purchaseData : " + purchaseData);
			Logger.debug(TAG, "dataSignature : " + dataSignature);

			// onPurchaseSucceeded fires only after the signature check passes.
			if (SignatureVerifier.verify(publicKey, purchaseData, dataSignature)) {
				Logger.debug(TAG, "Purchase signature verification Success.");
				if (listener != null) {
					listener.onPurchaseSucceeded(purchaseData);
				}
			}

		} else if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
			// Reached when the user cancels, or when the activity result is OK but the billing
			// response is not.
			Logger.debug(TAG, "Result code was OK but in-app billing response was not OK: " + responseCode);
			if (listener != null) {
				listener.onPurchaseFailed();
			}
		} else {
			// Any other activity result code is logged as an error and reported as failure.
			Logger.error(TAG, "Purchase failed. Result code: "
					+ Integer.toString(resultCode) + ". Response: "
					+ responseCode);
			if (listener != null) {
				listener.onPurchaseFailed();
			}
		}

		return true;
	}
}
