/*
 * Reads on/off switches from the client feature map. Each check is true only when its key maps
 * exactly to the string "1", so a missing key or any other value, such as "true", leaves the
 * feature enabled.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.core.MuMuApiImpl;

public class ClientFeatureFlags {
   public static boolean isGameWebviewReuseDisabled() {
      // Calling equals on the literal gives false for a missing key instead of throwing.
      return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_game_webview_reuse"));
   }

   public static boolean isIdRegistrationDisabled() {
      return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_id_registration"));
   }

   public static boolean isLifecycleViewDisabled() {
      return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_lifecycle_view"));
   }

   public static boolean isLoginCloseDisabled() {
      return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_login_close"));
   }

   public static boolean isSwitchAccountDisabled() {
      return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_switch_account"));
   }

   public static boolean isWebviewPreloadV2Disabled() {
      return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_webview_preload_v2"));
   }
}
