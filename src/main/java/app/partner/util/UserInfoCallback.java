/*
 * Observes the user-info response and logs its status and status code. When the code is 401, it
 * logs the user out, using the session helper, context and activity stored at construction.
 */
package app.partner.util;

import android.app.Activity;
import android.content.Context;

import app.network.BaseObserver;

import com.selrezo.partner.models.UserInfoResponse;

import io.reactivex.disposables.CompositeDisposable;

public class UserInfoCallback extends BaseObserver<UserInfoResponse> {

  public UserInfoCallback(AppUtils sessionManager,Context context, boolean showLoader, CompositeDisposable disposables,Context context2,Activity activity) {
    super(context,showLoader,null);
    this.sessionManager=sessionManager;
    this.context2=context2;
    this.activity=activity;
  }

  public final AppUtils sessionManager;
  public final Context context2;
  public final Activity activity;

  @Override
  public void onError(Throwable e) {
    super.onError(e);
  }

  @Override
  public void handleResponse(UserInfoResponse response) {
    AppLogger.logInfo(response.getStatus() + " " + response.getStatusCode());

    // Unauthorized: log the user out
    if(response.getStatusCode() == 401){
      // Logout receives context2 and the activity, not the context given to the base observer; any
      // other status code is only logged.
      sessionManager.logout(context2,activity);
    }
  }
}
