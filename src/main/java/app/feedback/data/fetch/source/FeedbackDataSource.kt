/*
 * Each submit makes one blocking HTTP POST on its own connection and disconnects it afterwards.
 * The request is serialized with Gson and written as UTF-8. The response body, success or error,
 * is parsed back into ApiResult<String>.
 */
package app.feedback.data.fetch.source

import com.app.model.ApiResult
import com.appcore.base.App
import com.data.bean.FeedbackRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hzdj.photo.syxjzt.R
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts feedback as JSON to the feedback server and reads its [ApiResult] answer.
 * The server's address is the system property [URL_PROPERTY] when set, else the string
 * resource `feedback_url`.
 */
class FeedbackDataSource {

    private val gson = Gson()

    fun submit(request: FeedbackRequest): ApiResult<String> {
        val connection = URL(serverUrl()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            // Connecting and reading each wait at most 10 seconds; a timeout reaches the caller as
            // an exception.
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(gson.toJson(request).toByteArray(Charsets.UTF_8)) }
            // Codes below 400 read the normal stream, while 4xx and 5xx read errorStream. An error
            // answer that is still ApiResult JSON is therefore parsed the same way.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            val body = stream.use { it.readBytes().toString(Charsets.UTF_8) }
            // The anonymous TypeToken keeps the String type argument, which a plain class literal
            // would lose.
            return gson.fromJson(body, object : TypeToken<ApiResult<String>>() {}.type)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The property is read on every call, so setting it affects the next submit.
     */
    private fun serverUrl(): String =
        System.getProperty(URL_PROPERTY) ?: App.getAppContext().getString(R.string.feedback_url)

    companion object {
        const val URL_PROPERTY = "feedback.url"
        private const val TIMEOUT_MS = 10_000
    }
}
