/*
 * Collects the names of the selected service items and refuses with a toast when none is chosen.
 * It sets that list as the service types on every selected contact, then posts the contacts to the
 * upsert URL with the partner id appended. ShareContactCallback handles the result.
 */
package app.partner.fragments;

import android.content.Context;
import android.view.View;

import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import com.selrezo.partner.models.ContactsBody;
import com.selrezo.partner.models.ServiceItem;
import com.selrezo.partner.models.ShareContactResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class ShareServicesClickListener implements View.OnClickListener {
    public final ChooseServiceTypeFragment fragment;

    @Override
    public final void onClick(View view) {
        ArrayList<String> selectedServices = new ArrayList<>();
        for (ServiceItem item : fragment.serviceItems) {
            if (item.isSelected()) {
                selectedServices.add(item.getServiceName());
            }
        }
        // Checked before any contact is changed, so an empty choice leaves the contacts as they
        // were.
        if (selectedServices.isEmpty()) {
            AppUtils.INSTANCE.showRedToast("Choose at least one service");
            return;
        }
        for (ContactsBody body : fragment.selectedContacts) {
            body.setServiceTypes(selectedServices);
        }
        // The partner id is appended to the URL as text; the request runs on the io scheduler and
        // reports back on the main thread.
        Single<ShareContactResponse> request = RetrofitClient.createRetrofit().create(ApiService.class).shareContacts(ApiUrls.upsertPartnerReferenceUrl + PrefsHelper.INSTANCE.getPartnerId(), (List<ContactsBody>) fragment.selectedContacts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Context context = fragment.getContext();
        request.subscribe(new ShareContactCallback(fragment, context));
    }

    public ShareServicesClickListener(ChooseServiceTypeFragment fragment) {
        this.fragment = fragment;
    }
}
