/*
 * Keeps one pending in-app purchase (an inapp index, a txid and a receipt) in its own preference
 * file and sends it to the server to credit coins. keepTempPurchaseItem stores the three values
 * and writes the purchase-result flag as false, which makes hasPendingPurchase report a pending
 * purchase. chargeCoin reads the values back and passes them, with the package name and the device
 * line number, to ChargeClient. removeTempPurchaseItem ends the cycle by wiping the preference
 * file. The instance is a lazily created singleton.
 */
package app.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import org.json.JSONException;

import androidx.core.content.ContextCompat;

import app.constants.PrefKeys;
import app.net.error.NetworkException;
import app.net.request.ChargeClient;
import app.net.response.ResultResponse;
import app.util.Logger;
import app.util.PrefHelper;

public class OnestoreChargeLogic {
    private static final String TAG = "OnestoreChargeLogic";

    /**
     * Captured by the first getInstance call; later calls reuse it and ignore the context they
     * pass.
     */
    private Context context;
    private static OnestoreChargeLogic instance = null;

    /**
     * Gives "" when READ_PHONE_STATE is not granted or the lookup throws; a null from
     * getLine1Number is returned as is, unlike the ReferrerLogic helper, which turns it into "".
     */
    private String getPhoneNumber(Context con) {
        TelephonyManager telManager;
        String phoneNum = "";

        System.out.println("get pone number 진입" + con.toString());

        try {
            telManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);

            if (ContextCompat.checkSelfPermission(con,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Checked first because getLine1Number needs this permission and would throw a
                // SecurityException without it.
                return phoneNum;
            }
            phoneNum = telManager.getLine1Number();


        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            System.out.println("get pone number" + e.toString());
        }
        Logger.debug(TAG, "getPhoneNumber phonenum : " + phoneNum);

        return phoneNum;
    }

    private OnestoreChargeLogic(Context context) {
        this.context = context;
    }

    public static OnestoreChargeLogic getInstance(Context context) {
        if (instance == null) {
            instance = new OnestoreChargeLogic(context);
        }
        return instance;
    }

    /**
     * 미처리된 구매 항목에 해당하는 값들을 사용하여 충전 처리한다.
     *
     * @return 서버에 전송한 응답값의 모델
     * @throws NetworkException 네트웍 접속에 실패했을때
     * @throws JSONException    JSON변환에 실패했을때
     */
    public ResultResponse chargeCoin() throws NetworkException, JSONException {
        Logger.debug(TAG, "chargeCoinOneStore.");
        System.out.println("chargeCoinOneStore network");
        // The map uses the preference key names as its keys, so these gets match what
        // getTempPurchaseItem put.
        HashMap<String, String> tempOneStoreItem = getTempPurchaseItem();
        return chargeCoin(tempOneStoreItem.get(PrefKeys.onestorePlogInappIdxKey),
                tempOneStoreItem.get(PrefKeys.onestoreTxidKey),
                tempOneStoreItem.get(PrefKeys.onestoreReceiptKey));
    }

    /**
     * @param plogInappIdx plog 인앱 idx
     * @param txid         Txid
     * @param receipt      구매영수증
     * @return 서버에 전송한 응답값의 모델
     * @throws NetworkException 네트웍 접속에 실패했을때
     * @throws JSONException    JSON변환에 실패했을때
     */
    public ResultResponse chargeCoin(String plogInappIdx, String txid, String receipt) throws NetworkException, JSONException {
        Logger.debug(TAG, "chargeCoinOneStore.");
        String packageName = context.getPackageName();
        // The phone number may be "" and is sent as is; NetworkException and JSONException from
        // the server call reach the caller, and nothing here removes the stored purchase.
        String phoneNum = getPhoneNumber(context);


        System.out.println("\n chargeCoinOnestore 리턴 : plogInappIdx : " + plogInappIdx + "; txid : " + txid + "; receipt : " + receipt + "; packageName : " + packageName + "; phoneNum : " + phoneNum + "\n");
        return ChargeClient.getInstance().chargeCoinStore(plogInappIdx, txid, receipt, packageName, phoneNum);
    }

    /**
     * 구매항목을 임시로 저장한다.
     *
     * @param plogInappIdx plog 인앱 idx
     * @param txid         Txid
     * @param receipt      구매영수증
     */
    public void keepTempPurchaseItem(String plogInappIdx, String txid, String receipt) {
        Logger.debug(TAG, "keepTempPurchaseItem.");
        Logger.debug(TAG, "plogInappIdx : " + plogInappIdx);
        Logger.debug(TAG, "txid : " + txid);
        Logger.debug(TAG, "receipt : " + receipt);
        PrefHelper.putString(context, PrefKeys.onestorePrefName, PrefKeys.onestorePlogInappIdxKey, plogInappIdx);
        PrefHelper.putString(context, PrefKeys.onestorePrefName, PrefKeys.onestoreTxidKey, txid);
        PrefHelper.putString(context, PrefKeys.onestorePrefName, PrefKeys.onestoreReceiptKey, receipt);
        // Writing false marks the purchase as pending, because hasPendingPurchase negates this
        // flag.
        PrefHelper.putBoolean(context, PrefKeys.onestorePrefName, PrefKeys.onestorePurchaseResultKey, false);
    }

    /**
     * 결제 처리 되지 않고 남은 결제 항목이 있는지 검사한다
     */
    public boolean hasPendingPurchase() {
        // The default true means a missing flag, never stored or already cleared, counts as no
        // pending purchase; only the explicit false written by keepTempPurchaseItem returns true.
        return !PrefHelper.getBoolean(context, PrefKeys.onestorePrefName, PrefKeys.onestorePurchaseResultKey, true);
    }

    /**
     * 보류되어 있던 구매항목을 가져온다.
     *
     * @return HashMap
     */
    public HashMap<String, String> getTempPurchaseItem() {
        Logger.debug(TAG, "getTempPurchaseItem.");
        HashMap<String, String> tempOneStoreItem = new HashMap<String, String>();
        String plogInappIdx = PrefHelper.getString(context, PrefKeys.onestorePrefName, PrefKeys.onestorePlogInappIdxKey);
        String txid = PrefHelper.getString(context, PrefKeys.onestorePrefName, PrefKeys.onestoreTxidKey);
        String receipt = PrefHelper.getString(context, PrefKeys.onestorePrefName, PrefKeys.onestoreReceiptKey);
        Logger.debug(TAG, "plogInappIdx : " + plogInappIdx);
        Logger.debug(TAG, "txid : " + txid);
        Logger.debug(TAG, "receipt : " + receipt);
        tempOneStoreItem.put(PrefKeys.onestorePlogInappIdxKey, plogInappIdx);
        tempOneStoreItem.put(PrefKeys.onestoreTxidKey, txid);
        tempOneStoreItem.put(PrefKeys.onestoreReceiptKey, receipt);
        return tempOneStoreItem;
    }

    /**
     * 보류되어 있던 주문항목을 삭제한다.
     */
    public void removeTempPurchaseItem() {
        Logger.debug(TAG, "removeTempPurchaseItem. ");
        PrefHelper.putBoolean(context, PrefKeys.onestorePrefName, PrefKeys.onestorePurchaseResultKey, true);
        // clearAll wipes the whole file, including the flag just set, so hasPendingPurchase falls
        // back to its default and returns false.
        PrefHelper.clearAll(context, PrefKeys.onestorePrefName);
    }
}
