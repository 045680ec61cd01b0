package com.data.feedback

/** Outcome of sending one feedback. */
sealed class FeedbackResult {
    /** The server took the feedback; [data] is its answer. */
    data class Success(val data: String) : FeedbackResult()

    /** The server refused the feedback or could not be reached. */
    data class Error(val exception: Exception) : FeedbackResult()
}
