/*
 * Creates view models by finding the requested class among the initializers that
 * ViewModelFactoryBuilder supplies.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelFactory(
        private vararg val initializers: ViewModelInitializer<*>,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var vm: ViewModel? = null
        // The loop has no break, so every initializer registered for exactly this class runs and
        // the last result is kept. Subclasses of modelClass don't match.
        for (c in initializers) {
            if (c.clazz == modelClass) {
                vm = c.initializer(extras) as? ViewModel
            }
        }
        if (vm == null) {
            throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
        }
        return vm as T
    }
}
