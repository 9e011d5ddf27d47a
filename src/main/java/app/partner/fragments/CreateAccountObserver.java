package app.partner.fragments;

import android.content.Context;

import com.karumi.dexter.R;
import com.selrezo.partner.models.Response;

import app.listeners.BaseActivity;
import app.network.BaseObserver;
import app.partner.util.AppLogger;

/**
 * Handles the registration response for CreateAccountFragment.
 */
public class CreateAccountObserver extends BaseObserver {
    public final CreateAccountFragment fragment;

    public CreateAccountObserver(CreateAccountFragment fragment, Context context,
                                 boolean showErrorToast, g.a.n.a disposables) {
        super(context, showErrorToast, disposables);
        this.fragment = fragment;
    }

    @Override
    public void handleResponse(Object o) {
        Response response = (Response) o;
        try {
            // The dialog is hidden first, so it closes whatever the status.
            fragment.hideProgressDialog();

            // Only a non-null response with status 200 moves on. Any other result leaves the form
            // on screen.
            if (response != null && response.getStatusCode() == 200) {
                // The back stack is cleared before HomeFragment is added, so Back from Home does
                // not return to the sign-up screens.
                e.k.c.z supportFragmentManager = ((BaseActivity) fragment.getActivity())
                        .getSupportFragmentManager();
                // pops the whole back stack
                supportFragmentManager.A(supportFragmentManager.new n(null, -1, 1), false);

                ((BaseActivity) fragment.getActivity())
                        .addFragment(R.id.container, new HomeFragment(), HomeFragment.class.getName());
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Base error handling runs first, then the dialog is hidden, as on success.
        super.onError(e);
        fragment.hideProgressDialog();
    }
}
