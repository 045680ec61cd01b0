/*
 * Gives Koin a function that builds a FeedbackDataSource, which needs nothing from the container.
 */
package app.di.definitions

import app.feedback.data.fetch.source.FeedbackDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [FeedbackDataSource]. */
object FeedbackDataSourceDefinition : (Scope, ParametersHolder) -> FeedbackDataSource {
    override fun invoke(scope: Scope, params: ParametersHolder): FeedbackDataSource {
        // Neither scope nor params is read; every call makes a new instance.
        return FeedbackDataSource()
    }
}
