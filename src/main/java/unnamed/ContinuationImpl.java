/*
 * Wraps a coroutine step with a context and lazily asks that context's interceptor, at most once
 * until release, to wrap this continuation. The wrapper is cached in a field, and release hands it
 * back to the same interceptor and then leaves a completed marker in the field.
 */
package unnamed;

import java.util.Objects;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;

public abstract class ContinuationImpl extends BaseContinuationImpl {
   /**
    * Null when the one-argument constructor gets a null completion; getContext then fails its
    * non-null check.
    */
   private final CoroutineContext _context;
   /**
    * Transient, so Java serialization skips the cached wrapper and a deserialized instance starts
    * with null.
    */
   private transient Continuation intercepted;

   public ContinuationImpl(Continuation completion) {
      this(completion, completion != null ? completion.getContext() : null);
   }

   public ContinuationImpl(Continuation completion, CoroutineContext coroutineContext) {
      super(completion);
      this._context = coroutineContext;
   }

   @Override
   public CoroutineContext getContext() {
      CoroutineContext context = this._context;
      Objects.requireNonNull(context);
      return context;
   }

   public final Continuation intercepted() {
      Continuation result = this.intercepted;
      if (result == null) {
         // With no interceptor in the context, or a null result from it, the continuation stands
         // for itself.
         ContinuationInterceptor interceptor = (ContinuationInterceptor)this.getContext().get(ContinuationInterceptor.Key);
         Continuation continuation;
         if (interceptor == null) {
            continuation = this;
         } else {
            continuation = interceptor.interceptContinuation(this);
            if (continuation == null) {
               continuation = this;
            }
         }

         // The cached value is reused on later calls, so the interceptor is asked only while the
         // field is null.
         this.intercepted = continuation;
         result = continuation;
      }

      return result;
   }

   @Override
   public void releaseIntercepted() {
      Continuation continuation = this.intercepted;
      // Nothing is released when no wrapper was ever made or the cached value is this continuation
      // itself.
      if (continuation != null && continuation != this) {
         CoroutineContext.Element element = this.getContext().get(ContinuationInterceptor.Key);
         Objects.requireNonNull(element);
         ((ContinuationInterceptor)element).releaseInterceptedContinuation(continuation);
      }

      // After release the field is non-null, so a later intercepted() returns this marker instead
      // of asking the interceptor again.
      this.intercepted = CompletedContinuation.INSTANCE;
   }
}
