package unnamed;

/** @noinspection unused*/
public final class ReflectionViewModelFactory implements androidx.lifecycle.w.c {
    /**
     * Stateless singleton; every model class is handed to ViewModelCreator.INSTANCE.
     */
    public static final ReflectionViewModelFactory INSTANCE = new ReflectionViewModelFactory();

    @Override
    public xq6 b(Class modelClass) {
        return ViewModelCreator.INSTANCE.create(modelClass);
    }
}
