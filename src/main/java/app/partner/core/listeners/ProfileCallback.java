/*
 * Fills ProfileActivity with the profile the server returns and redraws it; the activity's own
 * fields are the only place the values go.
 */
package app.partner.core.listeners;

import android.content.Context;

import com.selrezo.partner.activities.ProfileActivity;
import com.selrezo.partner.models.ProfileResponse;

import app.network.BaseObserver;
import app.partner.util.AppLogger;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Handles the profile response for ProfileActivity: on status 1 the activity fields are replaced
 * with the server's values and the screen is shown again.
 */
public class ProfileCallback extends BaseObserver<ProfileResponse> {
    public final ProfileActivity activity;
    public final boolean isSupervisor;

    public ProfileCallback(ProfileActivity activity, Context context, boolean showErrorToast, CompositeDisposable disposables, boolean isSupervisor) {
        super(context, showErrorToast, disposables);

        this.activity = activity;
        this.isSupervisor = isSupervisor;
    }

    @Override
    public void onSuccess(ProfileResponse response) {
        try {
            // Any status other than 1 leaves the activity's current values and screen as they are.
            if (response.getStatus() == 1) {
                // A null data object throws on the first getter, which is logged, leaving every
                // field unchanged.
                ProfileResponse.ProfileData data = response.getData();
                activity.fullName = data.getUserName();
                activity.email = data.getUserEmail();
                activity.phone = data.getUserPhone();
                activity.businessName = data.getBusinessName();
                // Called only after all four fields are set, so it always shows the values of one
                // response.
                activity.showProfileDetails();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
