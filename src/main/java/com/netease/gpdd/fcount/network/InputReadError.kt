/*
 * Signals an IOException raised while reading the request body.
 */
package com.netease.gpdd.fcount.network

import java.io.IOException

class InputReadError(message: String, cause: Throwable) : IOException(message, cause)
