/*
 * Sends a partner's claim or reject decision for a lead to the server and reacts to the reply on
 * the main thread. acceptOrRejectLead first settles the request URL, then picks one of two request
 * shapes: submitApproval with the lead identifiers for a default URL, or a bare getApprovalStatus
 * for a caller-supplied URL. Each request is observed through a BaseObserver that gets the static
 * disposables container. The callbacks write their outcome into a one-element array.
 */
package app.partner.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;

import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;
import com.selrezo.partner.models.ApproveRejectAPIResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Objects;

public final class LeadActions {

    /**
     * One container, handed to every observer created here, so lead requests from all callers
     * share it.
     */
    public static final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Picks the request URL, performs the call and reports the outcome through result[0]. The claim
     * or reject default is chosen by callType, then replaced by Custom_API, then by status. status
     * wins because it is checked last. A non-null successToast is shown once the default-URL call
     * succeeds.
     */
    public static final int acceptOrRejectLead(String leadId, String uid, String partnerAuditId,
            String partnerAuctionId, boolean callType, String Custom_API,
            String status, String redirect, Context context, String successToast) {
    // A one-element array rather than a local int, because the anonymous observers below may only
    // capture effectively final locals but can still write into the array.
    int[] result = {0};
    String url;
    if (callType) {
      url = ApiUrls.claimLeadOfferUrl;
    } else {
      url = ApiUrls.rejectLeadOfferUrl;
    }

    if (Custom_API != null && !TextUtils.isEmpty(Custom_API)) {
      url = Custom_API;
    }

    if (status != null && !TextUtils.isEmpty(status)) {
      url = status;
    }

    AppLogger.logDebug("url " + url);

    HashMap<String, String> sendData = new HashMap<>();
    // String concatenation turns a null argument into the text "null" instead of failing, so the
    // map always holds four entries.
    sendData.put("leadId", leadId + "");
    sendData.put("partnerId", uid + "");
    sendData.put("partnerAuditId", partnerAuditId + "");
    sendData.put("auctionId", partnerAuctionId + "");

    AppLogger.logDebug("sendData " + sendData);

    // Default URLs get the lead data; a caller-supplied URL is called on its own
    if (!Objects.equals(url, Custom_API) && !Objects.equals(url, status)) {
      // The branch is picked by comparing strings, not by which override was given: if Custom_API
      // holds the same text as the claim URL, url equals Custom_API and the bare call in the else
      // branch is made.
      RetrofitClient.createRetrofit()
          .create(ApiService.class)
          .submitApproval(url, sendData)
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ApproveRejectAPIResponse>(
          context, true, disposables) {

        @Override
        public void onError(Throwable e) {
          super.onError(e);
          result[0] = 0;
          AppLogger.logDebug("Res " + e.getMessage());
        }

        @Override
        public void handleResponse(ApproveRejectAPIResponse response) {

          AppLogger.logDebug("Res " + (response == null ? null : response.getSts()) + ""
              + (response == null ? null : response.getMsg()));

          // getSts is a boxed value, so the null test must come before the comparison with 1,
          // which would otherwise throw on unboxing.
          if (response != null && response.getSts() != null && response.getSts() == 1) {

            result[0] = 1;
            if (successToast != null) {
              AppUtils.INSTANCE.showGreenToast(successToast);
            }
            // Navigation happens only when redirect is exactly the string "true"; any other value,
            // including null, leaves the user on the current screen.
            if (Objects.equals(redirect, "true")) {
              // A success message containing the lowercase word "reject" sends the user to the
              // MY_JOBS deep link in MainActivity; any other success opens the lead's details
              // page.
              if (response != null && response.getMsg() != null && response.getMsg().contains("reject")) {
                Intent i = new Intent(context, MainActivity.class).putExtra("deepLink", "MY_JOBS");
                context
                    .startActivity(i, null);
              } else {
                Intent i = new Intent(context, LeadDetailsWebActivity.class).putExtra("leadId", leadId);
                context
                    .startActivity(i, null);
              }
            }
          } else {
            // A missing response or any status other than 1 counts as a failed claim; with
            // redirect set, the user is told the offer is taken and sent to MY_JOBS.
            if (Objects.equals(redirect, "true")) {
              AppUtils.INSTANCE.showRedToast("Someone else has already claimed the offer");
              Intent i = new Intent(context, MainActivity.class).putExtra("deepLink", "MY_JOBS");
              context.startActivity(i, null);
            }
            result[0] = 0;
          }
        }
      });
    } else {
      // The override URL is called with no lead data, and its callbacks never navigate; they only
      // set result[0].
      RetrofitClient
          .createRetrofit()
          .create(ApiService.class)
          .getApprovalStatus(url)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new BaseObserver<ApproveRejectAPIResponse>(
              context,
              true,
              disposables) {
            @Override
            public void onError(Throwable e) {
              super.onError(e);
              result[0] = 0;
              AppLogger.logDebug("Res " + e.getMessage());
            }

            @Override
            public void handleResponse(ApproveRejectAPIResponse response) {
              AppLogger.logDebug("Res " + (response == null ? null : response.getSts()) + ""
                  + (response == null ? null : response.getMsg()));

              if (response != null && response.getSts() != null && response.getSts() == 1) {
                result[0] = 1;
              } else {
                result[0] = 0;
              }
            }
          });
    }

    // The requests are asynchronous, so this is the value set so far
    return result[0];
  }
}
