/*
 * Abstract subclass of JsBridgeHandler that adds no members.
 */
package com.obbedex.services.external.hex;

abstract class WebViewHelper extends JsBridgeHandler {
}
