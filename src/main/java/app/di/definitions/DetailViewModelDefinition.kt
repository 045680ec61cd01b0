/*
 * Supplies Koin with a function that creates a DetailViewModel, taking its only dependency, a
 * FeedbackRepository, from the scope doing the resolving.
 */
package app.di.definitions

import app.feedback.data.fetch.FeedbackRepository
import com.llsdas.xzcsde.DetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `viewModel` definition that builds [DetailViewModel] from the scope's [FeedbackRepository]. */
object DetailViewModelDefinition : (Scope, ParametersHolder) -> DetailViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DetailViewModel {
        // The two nulls request the unqualified binding with no injected parameters; the caller's
        // params are not used.
        return DetailViewModel(
            scope.get(FeedbackRepository::class, null, null)
        )
    }
}
