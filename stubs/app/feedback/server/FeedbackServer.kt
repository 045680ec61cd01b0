// Stands in for the app's feedback server (not available here): takes the feedback the
// feedback screen posts as JSON, checks it, records it, and answers in the ApiResult envelope
// {"code": 200 | error code, "message": ..., "data": ...}. Run by hand with main(), or start it
// from a test on a free loopback port and point the system property "feedback.url" at url().
package app.feedback.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class FeedbackServer(port: Int = 0) {

    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()

    /** Feedback the server took, in arrival order. */
    val feedbacks: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())

    /** Requests the server refused, with the reason it gave. */
    val refused: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        server.createContext(PATH) { exchange -> handle(exchange) }
    }

    val port: Int get() = server.address.port

    fun url(): String = "http://localhost:$port$PATH"

    fun start(): FeedbackServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            if (exchange.requestMethod != "POST") {
                answer(exchange, 405, "method not allowed")
                return
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val feedback = try {
                JsonParser.parseString(body).asJsonObject
            } catch (e: Exception) {
                answer(exchange, 400, "bad json")
                return
            }
            val problem = check(feedback)
            if (problem != null) {
                refused.add(problem)
                answer(exchange, 400, problem)
                return
            }
            feedbacks.add(feedback)
            println("feedback #${feedbacks.size}: $feedback")
            answer(exchange, 200, "success", "反馈成功，感谢您的支持")
        }
    }

    /** The reason the feedback is refused, or null when it is taken. */
    private fun check(feedback: JsonObject): String? {
        for (field in listOf("appSource", "appVersion", "deviceId", "content", "contactInformation")) {
            val value = feedback.get(field)
            if (value == null || !value.isJsonPrimitive || value.asString.isBlank()) return "$field missing"
        }
        if (feedback.get("content").asString.length > MAX_CONTENT) return "content longer than $MAX_CONTENT"
        if (!PHONE.matches(feedback.get("contactInformation").asString)) return "contactInformation not a phone number"
        val type = feedback.get("feedbackType")
        if (type == null || !type.isJsonPrimitive || type.asJsonPrimitive.isNumber.not() || type.asInt !in TYPES) {
            return "feedbackType not one of $TYPES"
        }
        return null
    }

    private fun answer(exchange: HttpExchange, code: Int, message: String, data: String? = null) {
        val envelope = JsonObject()
        envelope.addProperty("code", code)
        envelope.addProperty("message", message)
        envelope.addProperty("data", data)
        val bytes = gson.toJson(envelope).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val PATH = "/feedback"
        const val DEFAULT_PORT = 8765
        private const val MAX_CONTENT = 200
        private val PHONE = Regex("^1[3-9]\\d{9}$")
        private val TYPES = setOf(1, 2, 3, 99)

        /** Serves on loopback, port args[0] or 8765 (the app's default feedback_url), until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = FeedbackServer(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            println("feedback server at ${server.url()}")
        }
    }
}
