package com.appcore.base

import android.app.Application
import android.content.Context
import app.di.definitions.ProviderDefinition
import app.di.definitions.SingleDefinition
import app.di.definitions.ViewModelDefinition
import app.feedback.data.fetch.FeedbackRepository
import app.feedback.data.fetch.source.FeedbackDataSource
import com.llsdas.xzcsde.DetailViewModel
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        MMKV.initialize(this)
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(module {
                single { SingleDefinition(this, it) as FeedbackDataSource }
                single { ProviderDefinition(this, it) as FeedbackRepository }
                viewModel { ViewModelDefinition(this, it) as DetailViewModel }
            })
        }
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
