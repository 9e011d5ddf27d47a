package app.partner.util;

import android.content.Context;

import app.network.BaseObserver;

import j.j0;

import m.b0;

public class NonOkResponseCallback extends BaseObserver<b0>{

  public NonOkResponseCallback(AppUtils sessionManager,Context context,
      boolean showLoader, g.a.n.a compositeDisposable) {
    super(context, showLoader,null);
  }

  @Override
  public void handleResponse(b0 response) {
    try {
      // An exception raised while this check or the logging runs is logged here rather than
      // propagated.
      if (!response.a() && response.b != null) {
        AppLogger.logWarning("Response was not 200 : " + ((j0) response.b).e());
      }
    } catch (Exception e){
      AppLogger.logException(e);
    }
  }
}
