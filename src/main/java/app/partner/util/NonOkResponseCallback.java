/*
 * Observes a raw Retrofit Response and, when the call did not succeed but a body is present, logs
 * that body's text as a warning; successful responses are ignored.
 */
package app.partner.util;

import android.content.Context;

import app.network.BaseObserver;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class NonOkResponseCallback extends BaseObserver<Response>{

  public NonOkResponseCallback(AppUtils sessionManager,Context context,
      boolean showLoader, CompositeDisposable compositeDisposable) {
    super(context, showLoader,null);
  }

  @Override
  public void handleResponse(Response response) {
    try {
      // string() reads the whole body; a failure there or in the cast is caught and logged rather
      // than thrown.
      if (!response.isSuccessful() && response.body() != null) {
        AppLogger.logWarning("Response was not 200 : " + ((ResponseBody) response.body()).string());
      }
    } catch (Exception e){
      AppLogger.logException(e);
    }
  }
}
