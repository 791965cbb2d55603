package com.obbedex.services.external.hex;

class WebViewHelper extends JsBridgeHandler {
}
