/*
 * Swaps the base initialization for one that gets a DetailViewModel through Koin and watches the
 * activity's feedbackData before it calls initData.
 */
package com.dranevex.ui.base

import android.os.Bundle
import com.llsdas.xzcsde.DetailViewModel
import com.llsdas.xzcsde.vnbvcf.BaseViewModel
import com.module.ui.feedback.FeedbackActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

abstract class ViewModelActivity<VM : BaseViewModel> : BaseActivity()
{
    lateinit var mViewModel: VM
    
    /**
     * The cast below throws ClassCastException for any subclass other than FeedbackActivity.
     */
    override fun initAll(bundle: Bundle?)
    {
        // Assumes the concrete activity is FeedbackActivity
        val activity = this as FeedbackActivity
        mViewModel = activity.getViewModel<DetailViewModel>()
        // Because the activity is the lifecycle owner, updates stop once it is destroyed.
        activity.mViewModel.feedbackData.observe(activity, { FeedbackActivity.handleLiveEvent(activity, it) })
        initData(bundle)
    }
}
