/*
 * Wraps a serialization descriptor and ties it to a class. Every structural query delegates to the
 * wrapped descriptor, and only the serial name changes, to the wrapped name followed by the
 * class's simple name in angle brackets. Equality compares the wrapped descriptor and the class.
 */
package unnamed;

import java.util.List;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlinx.serialization.descriptors.SerialKind;

public final class GenericSerialDescriptor implements SerialDescriptor {
    public final SerialDescriptor original;
    public final KClass kClass;
    public final String serialName;

    public GenericSerialDescriptor(SerialDescriptor serialDescriptor, KClass kClass2) {
        this.original = serialDescriptor;
        this.kClass = kClass2;
        // The name is built once here. For example, "Box" with a class whose simple name is "Int"
        // gives "Box<Int>", and a null simple name is written as the text "null".
        this.serialName = serialDescriptor.getSerialName() + '<' + kClass2.getSimpleName() + '>';
    }

    @Override
    public boolean isNullable() {
        return this.original.isNullable();
    }

    @Override
    public int getElementIndex(String str) {
        return this.original.getElementIndex(str);
    }

    @Override
    public SerialKind getKind() {
        return this.original.getKind();
    }

    @Override
    public int getElementsCount() {
        return this.original.getElementsCount();
    }

    @Override
    public boolean equals(Object obj) {
        GenericSerialDescriptor genericSerialDescriptor = obj instanceof GenericSerialDescriptor ? (GenericSerialDescriptor) obj : null;
        // serialName is not compared directly, but it comes from original and kClass, so equal
        // instances agree on it as long as equal originals report the same serial name.
        return genericSerialDescriptor != null && Intrinsics.areEqual(this.original, genericSerialDescriptor.original) && Intrinsics.areEqual(genericSerialDescriptor.kClass, this.kClass);
    }

    @Override
    public String getElementName(int i) {
        return this.original.getElementName(i);
    }

    @Override
    public List getElementAnnotations(int i) {
        return this.original.getElementAnnotations(i);
    }

    @Override
    public List getAnnotations() {
        return this.original.getAnnotations();
    }

    @Override
    public SerialDescriptor getElementDescriptor(int i) {
        return this.original.getElementDescriptor(i);
    }

    @Override
    public int hashCode() {
        // The hash combines the class with the derived name rather than with original, which stays
        // consistent with equals under the condition noted above it.
        return (this.kClass.hashCode() * 31) + getSerialName().hashCode();
    }

    @Override
    public String getSerialName() {
        return this.serialName;
    }

    @Override
    public boolean isInline() {
        return this.original.isInline();
    }

    @Override
    public boolean isElementOptional(int i) {
        return this.original.isElementOptional(i);
    }

    @Override
    public String toString() {
        return "ContextDescriptor(kClass: " + this.kClass + ", original: " + this.original + ')';
    }
}
