/*
 * Wraps a Java Class as a Kotlin class-based declaration container that works without Kotlin
 * reflection. Equality and hash code depend only on the wrapped class.
 */
package unnamed;

import java.util.Collection;
import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin bridge to Java Class type.
 */
public final class JavaClassReference implements ClassBasedDeclarationContainer {
    public final Class jClass;
    public final String name;

    public JavaClassReference(Class jClass, String name) {
        // These getClass() calls act as null checks: a null class or name throws
        // NullPointerException before any field is set.
        jClass.getClass();
        name.getClass();
        this.jClass = jClass;
        this.name = name;
    }

    @Override
    public Class getJClass() {
        return this.jClass;
    }

    // Members need Kotlin reflection, which this reference lacks.
    @Override
    public Collection getMembers() {
        throw new KotlinReflectionNotSupportedError();
    }

    @Override
    public boolean equals(Object other) {
        // References to the same Class are equal even when their names differ, which matches
        // hashCode.
        return other instanceof JavaClassReference && Intrinsics.areEqual(this.getJClass(), ((JavaClassReference)other).getJClass());
    }

    @Override
    public int hashCode() {
        return this.getJClass().hashCode();
    }

    @Override
    public String toString() {
        // The suffix marks the text as coming from a reference without Kotlin reflection.
        return this.getJClass().toString() + " (Kotlin reflection is not available)";
    }

}
