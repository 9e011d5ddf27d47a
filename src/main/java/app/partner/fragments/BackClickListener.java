package app.partner.fragments;

import android.view.View;

/**
 * Calls popBackStack() on the activity's support fragment manager. Nothing happens when the fragment has no
 * activity.
 */
public class BackClickListener implements View.OnClickListener{

    public final MenuFragment fragment;

    public BackClickListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(fragment.getActivity()!=null && fragment.getActivity().getSupportFragmentManager()!= null){
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
