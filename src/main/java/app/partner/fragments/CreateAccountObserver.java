/*
 * Handles the result of the registerAccount request started by CreateAccountFragment. The progress
 * dialog is hidden on both paths, success and error. Only a non-null response with status code 200
 * moves on: it clears the back stack and adds PostCreateAccountFragment into R.id.container. Any
 * other response just hides the dialog and stays on the form.
 */
package app.partner.fragments;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.selrezo.partner.R;
import com.selrezo.partner.models.Response;

import app.listeners.BaseActivity;
import app.network.BaseObserver;
import app.partner.util.AppLogger;

import io.reactivex.disposables.CompositeDisposable;

public class CreateAccountObserver extends BaseObserver {
    public final CreateAccountFragment fragment;

    public CreateAccountObserver(CreateAccountFragment fragment, Context context,
                                 boolean showErrorToast, CompositeDisposable disposables) {
        super(context, showErrorToast, disposables);
        this.fragment = fragment;
    }

    @Override
    public void handleResponse(Object o) {
        // The base observer passes an Object, which is cast to Response here.
        Response response = (Response) o;
        try {
            fragment.hideProgressDialog();

            if (response != null && response.getStatusCode() == 200) {
                // The back stack is cleared before the confirmation is added, so Back from it does
                // not return to the sign-up screens.
                FragmentManager supportFragmentManager = fragment.getActivity()
                        .getSupportFragmentManager();
                // pops the whole back stack
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ((BaseActivity) fragment.getActivity())
                        .addFragment(R.id.container, new PostCreateAccountFragment(), PostCreateAccountFragment.class.getName());
            }
        } catch (Exception ex) {
            // An exception in the transaction is logged, and the user stays on the form.
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Runs after the base handler, so the dialog is hidden even when the request fails.
        fragment.hideProgressDialog();
    }
}
