/*
 * Debounced click handler for the home screen's wallet layout. A click on fragment.walletLayout
 * opens WalletBalanceActivity, and clicks on any other view do nothing. Disposables passed to
 * onSubscribe are added to the home fragment's container, so they are cleared along with it.
 */
package app.partner.fragments;

import android.content.Intent;
import android.view.View;

import app.partner.util.DebounceClickListener;

import com.selrezo.partner.activities.WalletBalanceActivity;

import io.reactivex.disposables.Disposable;

public class WalletClickListener2 extends DebounceClickListener {

    public final HomeFragment fragment;

    public WalletClickListener2(HomeFragment fragment, View btn) {
        this.fragment= fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {
        fragment.disposables.add(d);
    }

    @Override
    public void onDebouncedClick(View v) {
        if (v == fragment.walletLayout){
            fragment.startActivity(new Intent(fragment.getActivity(), WalletBalanceActivity .class));
        }

    }
}
