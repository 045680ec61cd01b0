/*
 * Starts the application and keeps the Application itself as the process-wide context returned by
 * getAppContext. It then initialises MMKV storage and starts Koin with the feedback data source,
 * feedback repository and detail view-model definitions.
 */
package com.appcore.base

import android.app.Application
import android.content.Context
import app.di.definitions.DetailViewModelDefinition
import app.di.definitions.FeedbackDataSourceDefinition
import app.di.definitions.FeedbackRepositoryDefinition
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so getAppContext works for anything run during start-up. Reading it before
        // onCreate throws, because the lateinit field is still unset.
        appContext = this
        MMKV.initialize(this)
        // Stops any Koin already running in this process, because startKoin refuses to start a
        // second one.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(module {
                single { FeedbackDataSourceDefinition(this, it) }
                single { FeedbackRepositoryDefinition(this, it) }
                viewModel { DetailViewModelDefinition(this, it) }
            })
        }
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
