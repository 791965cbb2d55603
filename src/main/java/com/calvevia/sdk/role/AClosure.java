/*
 * Callback for a role update result that writes the failure code and message, or a fixed success
 * line, to the debug log and does nothing else.
 */
package com.calvevia.sdk.role;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.request.BaseRequest;

public final class AClosure implements BaseRequest.ResultCallback {
  final ShieldManager shieldManager;

  public AClosure(ShieldManager shieldManager) {
    this.shieldManager = shieldManager;
  }

  @Override
  public final void onFailure(int code, String msg) {
    Logger.debug().i("role update failed code:" + code + "msg" + msg);
  }

  @Override
  public final void onSuccess(Object object) {
    Logger.debug().i("role update success");
  }
}
