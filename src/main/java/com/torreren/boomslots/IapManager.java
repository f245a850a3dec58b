/*
 * Receives the callbacks of Amazon's in-app purchasing service and forwards completed purchases to
 * the game backend over the socket. A successful user-data response stores the user id and
 * marketplace in fields. The purchase callback later reads that user id into its request, so user
 * data should already have been fetched when a purchase completes. The purchase callback sends the
 * receipt details plus a suffix chosen from the running game type. When the backend acknowledges
 * with success, it shows the balance in a dialog on the tablet store screen. Product-data
 * responses are only logged, and purchase-update responses request further pages while more
 * remain.
 */
package com.torreren.boomslots;

import android.app.AlertDialog;
import android.util.Log;

import clwillingham.socket.io.AckCallback;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapManager implements PurchasingListener {

    /**
     * Null until onUserDataResponse succeeds. It is sent as amazonUserId with each purchase, and
     * org.json's put drops a key whose value is null, so a request made before that carries no
     * amazonUserId at all.
     */
    private String currentUserId = null;
    private String currentMarketplace = null;


    /**
     * Passed to getPurchaseUpdates when paging further; nothing in this class changes it, so
     * follow-up requests are made with false.
     */
    boolean reset = false;


    /**
     * This is the callback for when data is return from calling {@link PurchasingService#getUserData()}.
     * On success, the current user id and marketplace are stored.
     *
     * @param response
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        // FAILED and NOT_SUPPORTED leave any earlier user id and marketplace in place rather than
        // clearing them.
        switch (status) {
            case SUCCESSFUL:
                currentUserId = response.getUserData().getUserId();
                currentMarketplace = response.getUserData().getMarketplace();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData}. On success it logs
     * the unavailable SKUs and the details of each returned product.
     *
     * @param response
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        // Only SUCCESSFUL and FAILED are handled; any other status, such as NOT_SUPPORTED, passes
        // through without a log line.
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                for (final String s : response.getUnavailableSkus()) {
                    Log.v("IAP", "Unavailable SKU:" + s);
                }


                final Map<String, Product> products = response.getProductData();
                for (final String key : products.keySet()) {
                    Product product = products.get(key);

                    Log.v("IAP", String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                    product.getTitle(),
                                    product.getProductType(),
                                    product.getSku(),
                                    product.getPrice(),
                                    product.getDescription())
                    );


                }

                break;
            case FAILED:
                Log.v("IAP", "ProductDataRequestStatus: FAILED");
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#purchase(String)}. If a purchase is
     * successful, the receipt is sent to the backend and the new balance is shown once the
     * backend confirms it.
     *
     * @param response
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {

        Log.i("IAP", "response");
        Log.i("IAP", response.toString());
        // Only a SUCCESSFUL response reaches the backend; FAILED and any unlisted status end here
        // with nothing shown to the user.
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                Log.i("IAP", receipt.toString());



                final String itemType = receipt.getProductType();
                final String sku = receipt.getSku();
                final String purchaseToken = receipt.getReceiptId();


                try {
                    JSONObject data = new JSONObject();
                    data.put("requestId", response.getRequestId());
                    data.put("amazonUserId", currentUserId);
                    data.put("sku", receipt.getSku());
                    data.put("itemType", receipt.getProductType());
                    data.put("purchaseToken", purchaseToken);
                    // The suffix is picked from the running activity's game type: for example
                    // DogBingo sends "dogbingo", and any type not listed sends an empty string.
                    if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.CharacterBingo){
                        data.put("productSuffix", "characterbingo");
                    }else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.BeachBingo){
                        data.put("productSuffix", "beachbingo");
                    }else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.DogBingo){
                        data.put("productSuffix", "dogbingo");
                    }else{
                        data.put("productSuffix","");
                    }

                    // The ack callback receives the backend's reply as an array whose first object
                    // carries a status field; the dialog appears only when that status equals
                    // "success".
                    SocketController.socketIO.emit("commerceFinishAmazonTransaction", data, new AckCallback() {
                        @Override
                        public void callback(JSONArray data) throws JSONException {
                            Log.i("IAP", data.toString());
                            if(data.getJSONObject(0).getString("status").equals("success")){
                                // Dialogs must be built on a UI thread, so the alert is posted to
                                // the tablet store activity, which also serves as its context.
                                BoomStore_Tablet.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(BoomStore_Tablet.instance);
                                        alert.setTitle("Purchase Successful");
                                        // The balance shown is whatever User holds when the
                                        // runnable runs; nothing in this method updates it.
                                        alert.setMessage("Your new balance is: " + BoomPlayNGoActivity.AddComas(User.getInstance().balance) + " BB");
                                        alert.setPositiveButton("Ok", null);
                                        alert.show();
                                    }
                                });
                            }
                        }
                    });


                }catch(Exception e){

                }


                break;
            case FAILED:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                for (final Receipt receipt : response.getReceipts()) {

                }

                // Receipts arrive in pages; while hasMore is true another request is issued, and
                // its response comes back through this same callback until the last page.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(reset);
                }

                break;
            case FAILED:
                break;
        }
    }
}
