package unnamed;

/**
 * Kotlin bridge to Java Class type.
 */
public final class JavaClassReference implements KClassProvider {
    public final Class jClass;
    public final String name;

    public JavaClassReference(Class jClass, String name) {
        // getClass throws NullPointerException on a null class or name.
        jClass.getClass();
        name.getClass();
        this.jClass = jClass;
        this.name = name;
    }

    @Override
    public Class getJClass() {
        return this.jClass;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode depend only on jClass; name is ignored.
        return other instanceof JavaClassReference && Equality.areEqual(this.getJClass(), ((JavaClassReference)other).getJClass());
    }

    @Override
    public int hashCode() {
        return this.getJClass().hashCode();
    }

    @Override
    public String toString() {
        return this.getJClass().toString() + " (Kotlin reflection is not available)";
    }

}
