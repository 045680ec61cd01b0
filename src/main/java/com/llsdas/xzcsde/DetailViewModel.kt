package com.llsdas.xzcsde

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.feedback.data.fetch.FeedbackRepository
import com.llsdas.xzcsde.vnbvcf.BaseViewModel

/** The feedback screen's view model: sends feedback through [repository]. */
class DetailViewModel(val repository: FeedbackRepository) : BaseViewModel() {

    /** The server's answer to a feedback that was taken; GetFeedbackCoroutine posts it. */
    val feedbackData: LiveData<String> = MutableLiveData()
}
