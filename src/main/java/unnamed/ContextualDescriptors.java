package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public abstract class ContextualDescriptors {
    /**
     * Delegating descriptors are unwrapped recursively; any other descriptor gives null.
     */
    public static final KClassType findKClass(SerialDescriptor descriptor) {
        descriptor.getClass();
        if (descriptor instanceof GenericSerialDescriptor) {
            return ((GenericSerialDescriptor)descriptor).kClass;
        } else {
            return descriptor instanceof DelegatingDescriptor ? findKClass(((DelegatingDescriptor)descriptor).getInner()) : null;
        }
    }

    public static final SerialDescriptor resolveDescriptor(SerializerRegistry module, SerialDescriptor descriptor) {
        module.getClass();
        descriptor.getClass();
        KClassType kClass = findKClass(descriptor);
        if (kClass != null) {
            // The mask 2 leaves the argument after kClass at its default.
            KSerializer serializer = SerializerRegistry.serializerOrNull$default(module, kClass, null, 2, null);
            if (serializer != null) {
                return serializer.getDescriptor();
            }
        }

        // Null when no class is found or no serializer is registered for it.
        return null;
    }

    public static final SerialDescriptor wrapDescriptor(SerialDescriptor original, KClassType kClass) {
        return new GenericSerialDescriptor(original, kClass);
    }
}
