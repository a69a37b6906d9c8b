/*
 * Implements ViewModelProvider.Factory by handing each requested model class to the library's JVM
 * ViewModel provider, which builds the instance.
 */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.internal.JvmViewModelProviders;

/** @noinspection unused*/
public final class ReflectionViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Stateless singleton; every model class is handed to JvmViewModelProviders.INSTANCE.
     */
    public static final ReflectionViewModelFactory INSTANCE = new ReflectionViewModelFactory();

    @Override
    public ViewModel create(Class modelClass) {
        return JvmViewModelProviders.INSTANCE.createViewModel(modelClass);
    }
}
