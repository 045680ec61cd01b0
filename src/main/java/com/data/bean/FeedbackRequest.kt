package com.data.bean

/** One feedback as sent to the feedback server (JSON). */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    /** 1 suggestion, 2 complaint, 3 fault, 99 other. */
    var feedbackType: Int = 0
}
