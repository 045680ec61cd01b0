/*
 * Fetches feedback for the request on the IO dispatcher and publishes a successful result to the
 * owner's feedbackData.
 */
package app.feedback.fetch

import androidx.lifecycle.MutableLiveData
import com.llsdas.xzcsde.DetailViewModel
import com.data.bean.FeedbackRequest
import com.data.feedback.FeedbackResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFeedbackCoroutine(private val owner: DetailViewModel, private val feedback: FeedbackRequest) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            owner.repository.fetch(feedback)
        }

        // Any other result leaves feedbackData unchanged; postValue delivers on the main thread,
        // whichever dispatcher the caller resumes on.
        if (result is FeedbackResult.Success) {
            (owner.feedbackData as MutableLiveData).postValue(result.data)
        }
    }
}
