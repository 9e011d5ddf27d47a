/*
 * Receives the result of the share-contact request started from ChooseServiceTypeFragment. On
 * success and on error alike it sets the fragment's recyclerView back to full opacity, shows a
 * toast and dismisses the fragment. Success shows the response message in green, and error first
 * runs BaseObserver's own handling, then shows a fixed red message and logs the throwable.
 */
package app.partner.fragments;

import android.content.Context;
import android.view.ViewGroup;

import com.selrezo.partner.models.ShareContactResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.network.BaseObserver;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;

public final class ShareContactCallback extends BaseObserver {
    public final ChooseServiceTypeFragment fragment;

    public ShareContactCallback(@NotNull ChooseServiceTypeFragment fragment, @NotNull Context context) {
        super(context, false,null);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(@Nullable Object result) {
        // A null result is passed on as a null toast message instead of throwing.
        ShareContactResponse response = (ShareContactResponse) result;
        recyclerView().setAlpha(1.0F);
        AppUtils.INSTANCE.showGreenToast(response != null ? response.getMsg() : null);
        this.fragment.dismiss();
    }

    @Override
    public void onError(@NotNull Throwable e) {
        super.onError(e);
        recyclerView().setAlpha(1.0F);
        AppUtils.INSTANCE.showRedToast("Something went wrong");
        AppLogger.logError(e);
        this.fragment.dismiss();
    }

    /**
     * Reads the field at call time, so it returns whatever view the fragment holds when the
     * response arrives.
     */
    private ViewGroup recyclerView() {
        return this.fragment.recyclerView;
    }
}
