/*
 * Maps a Kotlin Sequence lazily. Each call to iterator opens a fresh iterator on the source and
 * applies transform to an element only when next is called. Iterating this sequence twice
 * therefore walks the source twice and transforms each element again. Removal is not supported.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class TransformingSequence implements Sequence {
    public final Sequence sequence;
    public final Function1 transform;

    public TransformingSequence(Sequence sequence, Function1 transform) {
        this.sequence = sequence;
        this.transform = transform;
    }

    public static final Sequence getSequence(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transform;
    }

    @Override
    public Iterator iterator() {
        final class TransformingIterator implements Iterator, KMappedMarker {
            public final Iterator iterator;

            {
                // The initializer runs for each TransformingIterator, so every iterator walks its
                // own source iterator independently.
                this.iterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Object next() {
                // transform runs once per next call, so any side effect in it happens during
                // iteration, not when the sequence is built.
                return TransformingSequence.getTransformer(TransformingSequence.this).invoke(iterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new TransformingIterator();
    }
}
