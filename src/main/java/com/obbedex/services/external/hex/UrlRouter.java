/*
 * Routes URIs to pages, the store or feedback. dispatchUriString parses the text and hands it to
 * dispatchUri, which routes by scheme. http and https addresses are opened through openPageByFrom
 * using the "mumuweb" query value. The custom scheme goes to dispatchByHost, which routes by host
 * and first path segment to a web view, the store package or feedback. Errors are caught and
 * logged or printed throughout, so a bad link does nothing instead of throwing to the caller.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.data.bean.LoginInfo;

import java.util.HashMap;
import java.util.List;

public class UrlRouter {
   /**
    * Returns the uri unchanged when either argument is null or the same from is already present. A
    * different existing from is not replaced: ?from=a with from "b" becomes ?from=a&from=b.
    */
   public static Uri addFromParam(Uri uri, String from) {
      if (uri != null && from != null) {
         try {
            String currentFrom = uri.getQueryParameter("from");
            if (currentFrom != null && currentFrom.equals(from)) {
               return uri;
            } else {
               Uri.Builder builder = uri.buildUpon();
               builder.appendQueryParameter("from", from);
               return builder.build();
            }
         } catch (Exception e) {
            e.printStackTrace();
            return uri;
         }
      } else {
         return uri;
      }
   }

   /**
    * A from value in the query wins over the one in extras. For example, host "sdk" with path
    * "/webview" and query url=X opens X through openWebPage.
    */
   public static void dispatchByHost(Context context, Uri uri, String host, HashMap<String, String> extras) {
      if (uri != null && host != null) {
         List pathSegments = uri.getPathSegments();
         String firstSegment = null;
         if (pathSegments != null && !pathSegments.isEmpty()) {
            firstSegment = (String)pathSegments.get(0);
         }

         String from = uri.getQueryParameter("from");
         if (extras != null && from == null) {
            from = (String)extras.get("from");
         }

         // Maps the host string to an index first, then dispatches on that index; an unknown host
         // leaves the index at -1 and does nothing.
         byte target = -1;
         switch(host) {
         case "sdk":
            target = 0;
            break;
         case "store":
            target = 1;
            break;
         case "emulator":
            target = 2;
            break;
         default:
            break;
         }

         switch(target) {
         case 0:
            handleWebviewLink(context, uri, firstSegment, from);
            return;
         case 1:
            openStoreLink(context, uri, from);
            return;
         case 2:
            handleFeedbackHost(context, firstSegment, from);
            return;
         default:
            return;
         }
      }
   }

   /**
    * Matches the scheme by its hash code first and then confirms with equals, so two different
    * strings that share a hash cannot be taken for each other. The host is only used by the custom
    * scheme, and any other scheme is ignored.
    */
   public static void dispatchUri(Context context, Uri uri, HashMap<String, String> extras) {
      if (uri != null) {
         try {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme != null) {
               byte target = -1;
               switch(scheme.hashCode()) {
               case 3213448:
                  if (scheme.equals("http")) {
                     target = 0;
                  }
                  break;
               case 3363152:
                  if (scheme.equals("mumu")) {
                     target = 2;
                  }
                  break;
               case 99617003:
                  if (scheme.equals("https")) {
                     target = 1;
                  }
               }

               switch(target) {
               case 0:
               case 1:
                  String webFrom = uri.getQueryParameter("mumuweb");
                  openPageByFrom(context, uri.toString(), webFrom);
                  return;
               case 2:
                  dispatchByHost(context, uri, host, extras);
                  return;
               default:
                  break;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * When logged in, it collects the uid, an encrypted platform token and the sub-account's VIP
    * level before opening feedback. Without a login the uid stays 0, the token null and the level
    * -1.
    */
   public static void openFeedback(Context context, String from) {
      if (context != null) {
         try {
            int vipLevel = -1;
            String encryptedToken = null;
            LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
            int uid;
            if (loginInfo != null) {
               int subAccountUid = loginInfo.getUid();
               uid = loginInfo.getUid();
               try {
                  String platformToken = loginInfo.getPlatformToken();
                  // A login without its own token falls back to the token of the stored
                  // share-login account with the same uid. A token failure is logged and leaves
                  // the token null without stopping the feedback page from opening.
                  if (platformToken == null) {
                     LoginAccount account = ShareLoginManager.INSTANCE.queryByUserId(uid);
                     if (account != null) {
                        platformToken = account.getToken();
                     }
                  }

                  if (platformToken != null) {
                     encryptedToken = (new DesCipher()).encrypt(platformToken);
                  }
               } catch (Exception e) {
                  Logger2.logError(e);
               }

               UserInfo2 subAccount = UserSessionManager.getInstance().getSubAccountByUid(subAccountUid);
               if (subAccount != null) {
                  VipInfo vipInfo = subAccount.getVipInfo();
                  if (vipInfo != null) {
                     vipLevel = vipInfo.getLevel();
                  }
               }
            } else {
               uid = 0;
            }

            // Chooses how to open feedback by device state. An empty device uuid opens the help
            // page in a way that depends on isSpecialBuild. A host newer than the given version
            // opens the feedback address built from from, passing the user data. Any other host
            // opens the help page through openUrls.
            if (DeviceInfo3.getUuid().isEmpty()) {
               if (DeviceChecker.isSpecialBuild()) {
                  BrowserLauncher.openUrls(new String[]{"https://download.portal.example/help"});
               } else {
                  BrowserLauncher.openUrl(context, "https://download.portal.example/help");
               }
            } else if (DeviceInfo3.isNewerThan("3.8.29", true)) {
               String url = BrowserLauncher.buildUrl(from, true);
               BrowserLauncher.openUrlWithUser(context, url, uid, encryptedToken, vipLevel);
            } else {
               BrowserLauncher.openUrls(new String[]{"https://download.portal.example/help"});
            }
         } catch (Exception e) {
            Logger2.logError(e);
         }
      }

   }

   /**
    * A from of null or "2" takes the direct path, where the device uuid decides between openUrls
    * and openUrl. Any other value, such as "1", always uses openUrl.
    */
   public static void openPageByFrom(Context context, String url, String from) {
      if (context != null && url != null) {
         try {
            boolean openDirectly = false;
            if (from != null && !"2".equals(from)) {
               openDirectly = false;
            } else {
               openDirectly = true;
            }

            if (!openDirectly) {
               BrowserLauncher.openUrl(context, url);
            } else if (DeviceInfo3.getUuid().isEmpty()) {
               if (DeviceChecker.isSpecialBuild()) {
                  BrowserLauncher.openUrls(new String[]{url});
               } else {
                  BrowserLauncher.openUrl(context, url);
               }
            } else {
               BrowserLauncher.openUrls(new String[]{url});
            }
         } catch (Exception e) {
            Logger2.logError(e);
         }
      }

   }

   public static void dispatchUriString(Context context, String uriString, HashMap<String, String> extras) {
      if (uriString != null) {
         try {
            Uri uri = Uri.parse(uriString);
            if (uri != null) {
               dispatchUri(context, uri, extras);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Only the "feedback" segment does anything; other segments, and null, are ignored.
    */
   public static void handleFeedbackHost(Context context, String segment, String from) {
      if (segment != null) {
         if (segment.equals("feedback")) {
            openFeedback(context, from);
         }

      }
   }

   /**
    * Only the "webview" segment acts, and the page address is read from the "url" query parameter,
    * which may be null.
    */
   public static void handleWebviewLink(Context context, Uri uri, String segment, String from) {
      if (uri != null && segment != null && segment.equals("webview")) {
         String url = uri.getQueryParameter("url");
         openWebPage(context, url);
      }
   }

   /**
    * Opens the address returned by getUserAgreementUrl in an H5 page after logging it.
    */
   public static void openServiceChat(Context context) {
      if (context != null) {
         try {
            String url = HttpApi.getInstance().getUserAgreementUrl();
            Logger2.log(new Object[]{url});
            H5LaunchHandler.launchH5Url(context, url);
         } catch (Exception e) {
            Logger2.logError(e);
         }

      }
   }

   /**
    * Does nothing unless the store is available. The intent is bound to the store package and
    * carries the uri with from added by addFromParam. A null context throws inside the try and is
    * only printed.
    */
   public static void openStoreLink(Context context, Uri uri, String from) {
      try {
         if (BrowserLauncher.isStoreAvailable()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.obbedex.store");
            intent.setFlags(268435456);
            uri = addFromParam(uri, from);
            intent.setData(uri);
            context.startActivity(intent);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * A client feature flag selects the launcher: the H5 handler when the lifecycle view is
    * disabled, otherwise LaunchLifecycleView.
    */
   public static void openWebPage(Context context, String url) {
      try {
         if (ClientFeatureFlags.isLifecycleViewDisabled()) {
            H5LaunchHandler.launchH5Url(context, url);
         } else {
            LaunchLifecycleView.launch(url);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
