/*
 * Sends an HTTPS POST whose body is streamed in chunks from the caller's InputStream, then reads
 * the whole reply into a Response. Failures while reading that body come out as InputReadError, so
 * callers can tell them apart from network IOExceptions. Once opened, the connection is
 * disconnected whether post returns or throws.
 */
package com.netease.gpdd.fcount.network

import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object Requests {

    @Throws(InputReadError::class, IOException::class, SecurityException::class)
    fun post(
            url: String,
            headers: Map<String, String>,
            body: InputStream,
            connectionTimeoutMillis: Int,
            readTimeoutMillis: Int
    ): Response {
        // Non-HTTPS URLs fail with IllegalArgumentException before any connection is made, since
        // the cast below needs an HttpsURLConnection.
        require(url.startsWith("https://")) { "protocol not supported: $url" }
        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            connection.also {
                it.requestMethod = "POST"
                it.connectTimeout = connectionTimeoutMillis
                it.readTimeout = readTimeoutMillis
                it.setRequestProperty("Accept-Charset", CHARSET)
                it.setRequestProperty("User-Agent", "FCount SDK - Android")
                it.setRequestProperty("Connection", "Keep-Alive")
                it.setRequestProperty("Cache-Control", "no-cache")
                it.setRequestProperty("Transfer-Encoding", "chunked")

                // Caller headers are set after the defaults, so a caller header with the same name
                // replaces the default one.
                headers.forEach { (headerName, headerValue) ->
                    it.setRequestProperty(headerName, headerValue)
                }

                // Chunked mode sends the body without knowing its length in advance, with at most
                // BUFFER_SIZE bytes in each chunk.
                it.setChunkedStreamingMode(BUFFER_SIZE)
                it.doInput = true
                it.doOutput = true
                it.useCaches = false

                // Some platform implementations fail with these runtime exceptions while opening the stream
                val output = try {
                    it.outputStream!!
                } catch (e: NullPointerException) {
                    throw IOException("System DNS lookup failure")
                } catch (e: ArrayIndexOutOfBoundsException) {
                    throw IOException("System okio bug", e)
                }

                // Closing the output stream ends the chunked body before the reply is read.
                output.use { outputStream ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var length: Int
                    while (true) {
                        // Only failures reading the body become InputReadError, while failures
                        // writing to the connection stay plain IOExceptions.
                        length = try {
                            body.read(buffer)
                        } catch (e: IOException) {
                            throw InputReadError("Unable to read the input stream", e)
                        }
                        // A result of -1 means end of stream and stops the loop, while a zero-byte
                        // read writes nothing and reads again.
                        if (length > -1) {
                            if (length == 0) {
                                continue
                            } else {
                                outputStream.write(buffer, 0, length)
                            }
                        } else {
                            break
                        }
                    }
                }

            }

            // This waits for the reply and throws IOException for status 400 or higher, so error
            // replies never reach Response.
            val inputStream = connection.inputStream

            val responseBody = inputStream.readBytes()
            val responseCode = connection.responseCode
            val responseMessage = connection.responseMessage
            val responseHeaders = connection.headerFields

            return Response(responseCode, responseMessage, responseHeaders, responseBody)

        } finally {
            connection.disconnect()
        }
    }


    private const val CHARSET = "UTF-8"
    private const val BUFFER_SIZE = 16 * 1024
}
