/*
 * Forwards a page name and optional extra parameters to FCount's page view logging.
 */
package com.netease.gpdd.fcount

internal class FCountActivityLifecycleCallbackClosure2x3(
    private val fCount: FCount
) : (String, Map<String, Any>?) -> Unit {

    override fun invoke(name: String, extraParams: Map<String, Any>?) {
        fCount.logPageView(name, extraParams)
    }

}
