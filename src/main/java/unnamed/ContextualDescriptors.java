/*
 * Recovers the Kotlin class that a serial descriptor was built for and uses it to look up a
 * contextual serializer in a serializers module. findKClass reads the class from a
 * GenericSerialDescriptor and unwraps nullable descriptors until it reaches one. resolveDescriptor
 * returns the descriptor of the serializer it finds. wrapDescriptor attaches a class to a
 * descriptor so that findKClass can recover it later.
 */
package unnamed;

import java.util.Collections;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.SerialDescriptorForNullable;
import kotlinx.serialization.modules.SerializersModule;
import kotlin.reflect.KClass;

public abstract class ContextualDescriptors {
    public static final KClass findKClass(SerialDescriptor descriptor) {
        // The getClass() call works as a null check: a null descriptor throws NullPointerException
        // here.
        descriptor.getClass();
        if (descriptor instanceof GenericSerialDescriptor) {
            return ((GenericSerialDescriptor)descriptor).kClass;
        } else {
            // A nullable descriptor is unwrapped recursively to its original, so a nullable
            // descriptor wrapping a generic one still yields its class; any other descriptor
            // yields null.
            return descriptor instanceof SerialDescriptorForNullable ? findKClass(((SerialDescriptorForNullable)descriptor).getOriginal$kotlinx_serialization_core()) : null;
        }
    }

    public static final SerialDescriptor resolveDescriptor(SerializersModule module, SerialDescriptor descriptor) {
        module.getClass();
        descriptor.getClass();
        KClass kClass = findKClass(descriptor);
        if (kClass != null) {
            // No type-argument serializers, as the one-argument default gives.
            KSerializer serializer = module.getContextual(kClass, Collections.emptyList());
            if (serializer != null) {
                return serializer.getDescriptor();
            }
        }

        // Null means either no class could be recovered or the module has no contextual serializer
        // registered for that class.
        return null;
    }

    public static final SerialDescriptor wrapDescriptor(SerialDescriptor original, KClass kClass) {
        return new GenericSerialDescriptor(original, kClass);
    }
}
