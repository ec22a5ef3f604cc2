/*
 * Performs one HTTP request through HttpURLConnection, using the URL, method, headers and optional
 * body given to the constructor, and reports the status code with the response text. execute runs
 * the request on the calling thread. executeAsync runs it in a new coroutine on Dispatchers.IO,
 * then passes the code and text to the callback on Dispatchers.Main. Any IOException becomes the
 * pair (-1, null), and any status other than 200 gives null text.
 */
package com.sellazo.iar_community.networking

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpConnectionManager (private val url: String, private val requestType: String, private val headers: HashMap<String, String>?, private val body: String? = null) {

    // do NOT call on main thread
    private fun doRequest() : Pair<Int, String?>
    {
        var connection: HttpURLConnection? = null
        try {
            val urlObj = URL(url)
            connection = urlObj.openConnection() as HttpURLConnection
            connection.requestMethod = requestType
            // Waits up to 60 seconds to connect; only the connect timeout is set here.
            connection.connectTimeout = 60000

            if (headers != null) {
                for ((key, value) in headers!!) {
                    connection.setRequestProperty(key, value)
                }
            }

            // IF there is a body to the request, add it to the request
            if (body != null) {
                val bodyBytes : ByteArray = body!!.toByteArray()
                connection.setRequestProperty("Content-length", "" + bodyBytes.size)
                connection.doInput = true
                connection.doOutput = true
                connection.useCaches = false

                // Asking for the output stream already opens the connection, so on this path the
                // later connect() call does nothing.
                val out = connection.outputStream
                val utf8 = Charset.forName("UTF-8")
                val messageInBytes = body!!.toByteArray(utf8)
                out.write(messageInBytes)

                out.close()
            }

            connection.connect()
            // Blocks until the status line arrives, sending the request first if it has not gone
            // out yet.
            val respCode = connection.responseCode

            var result: String? = null
            // Retrieve the response body as a string.
            if (respCode == HttpURLConnection.HTTP_OK) {
                val stream = InputStreamReader(connection.inputStream)
                val reader = BufferedReader(stream)
                val content = StringBuilder()
                var line: String?
                try {
                    // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                    while (reader.readLine().also { line = it } != null) {
                        content.append(line)
                    }
                } finally {
                    reader.close()
                    stream.close()
                }
                result = content.toString()
            }

            return Pair<Int, String?>(respCode, result)
        }
        catch (ex: IOException)
        {
            ex.printStackTrace()
            // A malformed URL throws MalformedURLException, a subclass of IOException, so it also
            // ends here as -1 rather than escaping.
            return Pair<Int, String?>(-1, null)
        }
        finally
        {
            // Runs after the return value is built, so the connection is released on success and
            // on failure alike.
            connection?.disconnect()
        }
    }

    fun executeAsync(callback: ((Int, String?) -> Unit)?)
    {
        // Each call makes its own scope that no lifecycle owns, so nothing cancels the request
        // once it has started.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Call request first, which will run on the IO Coroutine scope defined above
                val resp = doRequest()
                // Switches to the main thread so the callback may update views; exceptions the
                // callback throws are printed rather than rethrown.
                withContext(Dispatchers.Main) {
                    try {
                        // After IO work is done, run the callback.
                        callback?.invoke(resp.first, resp.second)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Blocks the caller for the whole request, so it must not be called on the main thread.
     */
    fun execute() : Pair<Int, String?>
    {
        return doRequest()
    }

    companion object
}
