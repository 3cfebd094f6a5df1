/*
 * Pairs a view model class with the lambda that creates it from CreationExtras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelInitializer<T : ViewModel>(
        val clazz: Class<T>,
        val initializer: (CreationExtras) -> T,
)
