package app.net.exception

/** A server answer whose code is not 200. */
class ApiException(val code: Int, message: String) : RuntimeException(message)
