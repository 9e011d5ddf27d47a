/*
 * Shows the screen after account creation, whose OK button finishes the host activity through a
 * debounced CloseActivityListener.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.selrezo.partner.R;

import app.partner.util.AppLogger;

public class PostCreateAccountFragment extends BaseFragment {

    public MaterialButton createAccountButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_post_create_account, container, false);
        try {
            createAccountButton = rootView.findViewById(R.id.btn_postcreate_ok);
        }catch (Exception e){
            AppLogger.logError(e);
        }
        try{
            // If the button lookup returned null, the NullPointerException is logged here and the
            // screen is shown without a click handler.
            createAccountButton.setOnClickListener(new CloseActivityListener(this, createAccountButton));
        }catch (Exception e){
            AppLogger.logError(e);
        }
        return rootView;
    }
}
