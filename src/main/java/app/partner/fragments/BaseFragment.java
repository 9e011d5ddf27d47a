/*
 * Gives fragments shared show and hide calls for one progress dialog that lives on the hosting
 * BaseActivity, so every fragment in that activity works on the same dialog. Both methods cast
 * getActivity() to BaseActivity, so the fragment must be attached to one. Each call checks
 * isShowing first, so repeated show or hide calls do nothing extra.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.listeners.BaseActivity;
import app.partner.util.AppUtils;

public abstract class BaseFragment extends Fragment {

    public void hideProgressDialog() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity.dialog != null && baseActivity.dialog.isShowing()) {
            baseActivity.dialog.dismiss();
        }
    }

    public void showProgressDialog() {
        BaseActivity baseActivity = (BaseActivity) getActivity();

        // The dialog is built once per activity from the AppUtils progress view and stored on the
        // activity, so later calls from any fragment reuse it.
        if ( baseActivity.dialog == null){
            View view = AppUtils.INSTANCE.getProgressDialog(baseActivity);

            baseActivity.dialog = new AlertDialog.Builder(baseActivity)
                    .setView(view)
                    .create();
            // Being cancelable, the dialog can also close by back press or outside tap without
            // hideProgressDialog being called.
            baseActivity.dialog.setCancelable(true);
            baseActivity.dialog.setCanceledOnTouchOutside(true);
        }

        if(!(baseActivity.dialog.isShowing())) {
            baseActivity.dialog.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }


}
