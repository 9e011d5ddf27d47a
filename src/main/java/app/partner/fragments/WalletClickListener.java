/*
 * Opens WalletBalanceActivity when LeadsFragment2's wallet layout gets a debounced click. The
 * Disposable passed to onSubscribe is added to the fragment's disposables, so it is released along
 * with them.
 */
package app.partner.fragments;

import android.content.Intent;
import android.view.View;

import com.selrezo.partner.activities.WalletBalanceActivity;

import app.partner.util.DebounceClickListener;

import io.reactivex.disposables.Disposable;

public class WalletClickListener extends DebounceClickListener {
    public final LeadsFragment2 fragment;

    public WalletClickListener(LeadsFragment2 fragment, View view) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        fragment.disposables.add(disposable);
    }

    @Override
    public void onDebouncedClick(View view) {
        if (view == fragment.walletLayout) {
            fragment.startActivity(new Intent(fragment.getActivity(), WalletBalanceActivity.class));
        }
    }

}
