/*
 * Builds the get-started screen. It inflates the layout, wires the login button, register text and
 * logo to NavigationClickListener, and starts one read of partnerApp/smartLook from Firebase,
 * whose result SmartLookListener stores. View lookups and listener wiring sit in separate try
 * blocks, so a failure is logged and the view is still returned.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selrezo.partner.R;
import com.selrezo.partner.app.AppController;

import app.partner.util.AppLogger;

public class GetStartedFragment extends BaseFragment {

    public View rootView;
    public MaterialButton loginButton;
    public TextView registerText;
    public ImageView logoImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_get_started, container, false);

        try{
            logoImage = rootView.findViewById(R.id.iv_logo);
            loginButton = rootView.findViewById(R.id.btn_login);
            registerText = rootView.findViewById(R.id.tv_register);
        }catch (Exception e){
            AppLogger.logError(e);
        }

        try{
            // If any lookup returned null, the NullPointerException is logged here and the
            // listeners after it in this block stay unset.
            loginButton.setOnClickListener(new NavigationClickListener(this,loginButton));
            registerText.setOnClickListener(new NavigationClickListener(this, registerText));
            logoImage.setOnClickListener(new NavigationClickListener(this, logoImage));
        }catch (Exception e){
            AppLogger.logError(e);
        }
            /**reading the smart look settings once from the database*/
            FirebaseDatabase database = AppController.instance.firebaseDatabase;
            // The read is skipped when AppController holds no database instance;
            // addListenerForSingleValueEvent delivers the value once and then detaches.
            if(database!=null){
               DatabaseReference reference = database.getReference("partnerApp").child("smartLook");
               System.out.println("");
               reference.addListenerForSingleValueEvent(
                       new SmartLookListener(this));
            }

        return rootView;
    }
}
