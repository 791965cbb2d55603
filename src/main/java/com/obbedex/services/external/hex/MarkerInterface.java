/*
 * Declares one method returning a JSONObject; implementers decide its contents.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

public interface MarkerInterface {
    JSONObject getDynamicSuperProperties();
}
