/*
 * Handles the account details response for FinancialDetailsActivity. When status is 1, it copies
 * seven company and bank fields into the activity, calls showDetails and saves the same values to
 * preferences. Any other status shows a red toast with the server message.
 */
package app.listeners;

import android.content.Context;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.FinancialDetailsActivity;
import com.selrezo.partner.models.AccountDetailsResponse;

import app.network.BaseObserver;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.disposables.CompositeDisposable;

/**
 * BaseObserver receives the context, the error toast flag and the disposables. This class
 * overrides only onSuccess.
 */
public class FinancialDetailsCallback extends BaseObserver<Object> {
    public final FinancialDetailsActivity activity;

    public FinancialDetailsCallback(FinancialDetailsActivity activity, Context context, boolean showErrorToast, CompositeDisposable disposables) {
        super(context, showErrorToast, disposables);

        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        // The cast is outside the try, so a response of another type is not caught here.
        AccountDetailsResponse response = (AccountDetailsResponse) o;
        try {
            // Any status other than 1, such as 0, takes the error branch and leaves the activity's
            // fields unchanged.
            if (response.getStatus() == 1) {
                AccountDetailsResponse.AccountDetailsData data = response.getAccountDetailsData();
                activity.accountNumber = data.getAccountNo();
                activity.ifscCode = data.getIfscCode();
                activity.businessType = data.getCompanyType();
                activity.businessName = data.getName();
                activity.gstNumber = data.getGstNo();
                activity.panNumber = data.getPanNo();
                activity.companyAddress = data.getAddress();
                // showDetails runs only after all seven fields are set. The preference writes come
                // after it, so if it throws, the catch logs the exception and nothing is saved.
                activity.showDetails();

                PrefsHelper.INSTANCE.putString("companyAccountNumber", activity.accountNumber);
                PrefsHelper.INSTANCE.putString("companyIFSCCode", activity.ifscCode);
                PrefsHelper.INSTANCE.putString("businessType", activity.businessType);
                PrefsHelper.INSTANCE.putString("businessName", activity.businessName);
                PrefsHelper.INSTANCE.putString("companyGSTNumber", activity.gstNumber);
                PrefsHelper.INSTANCE.putString("companyPANNumber", activity.panNumber);
                PrefsHelper.INSTANCE.putString("companyAddress", activity.companyAddress);
            } else {
                String message = response.getMessage();
                // A null message falls back to the generic error string, so the toast never gets
                // null text.
                if (message == null) {
                    message = activity.getString(R.string.something_went_wrong);
                }
                AppUtils.INSTANCE.showRedToast(message);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
