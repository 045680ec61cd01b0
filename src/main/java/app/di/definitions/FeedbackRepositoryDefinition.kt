/*
 * Gives Koin a function that builds a FeedbackRepository around the FeedbackDataSource resolved
 * from the same scope, so that data source must be registered before this definition is resolved.
 */
package app.di.definitions

import app.feedback.data.fetch.FeedbackRepository
import app.feedback.data.fetch.source.FeedbackDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds [FeedbackRepository] from the scope's [FeedbackDataSource]. */
object FeedbackRepositoryDefinition : (Scope, ParametersHolder) -> FeedbackRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): FeedbackRepository {
        // The lookup uses no qualifier and no parameters, and Koin throws here if no matching
        // binding exists.
        return FeedbackRepository(
            scope.get(
                FeedbackDataSource::class, null, null
            )
        )
    }
}
