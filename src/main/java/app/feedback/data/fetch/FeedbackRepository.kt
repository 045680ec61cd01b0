package app.feedback.data.fetch

import app.feedback.data.fetch.source.FeedbackDataSource
import com.data.bean.FeedbackRequest
import com.data.feedback.FeedbackResult

/** Sends feedback through [dataSource] and turns the server's answer into a [FeedbackResult]. */
class FeedbackRepository(private val dataSource: FeedbackDataSource) {

    /** Blocking; call it off the main thread. */
    fun fetch(request: FeedbackRequest): FeedbackResult {
        return try {
            val result = dataSource.submit(request)
            // apiData throws ApiException for any code but 200
            FeedbackResult.Success(result.apiData() ?: result.message)
        } catch (e: Exception) {
            FeedbackResult.Error(e)
        }
    }
}
