/*
 * Forwards a click to LeadsFragment2's mainActivity callback by calling onDone, and ignores the
 * click while that reference is null.
 */
package app.partner.fragments;

import android.view.View;

public class OptionClickListener implements View.OnClickListener {

    public final LeadsFragment2 fragment;

    public OptionClickListener(LeadsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mainActivity != null) {
            fragment.mainActivity.onDone();
        }
    }
}
