package unnamed;

import java.util.Objects;

public abstract class ContinuationImpl extends dt {
   private final t11 _context;
   private transient wz0 intercepted;

   public ContinuationImpl(wz0 completion) {
      this(completion, completion != null ? completion.getContext() : null);
   }

   public ContinuationImpl(wz0 completion, t11 coroutineContext) {
      super(completion);
      this._context = coroutineContext;
   }

   /**
    * Throws NullPointerException when built with neither a completion nor an explicit context.
    */
   @Override
   public t11 getContext() {
      t11 context = this._context;
      Objects.requireNonNull(context);
      return context;
   }

   /**
    * The interceptor is consulted once and the result cached. With no interceptor, or a null
    * result from it, this object itself is used.
    */
   public final wz0 intercepted() {
      wz0 result = this.intercepted;
      if (result == null) {
         yz0 interceptor = (yz0)this.getContext().get(yz0.b2);
         wz0 continuation;
         if (interceptor == null) {
            continuation = this;
         } else {
            continuation = interceptor.interceptContinuation(this);
            if (continuation == null) {
               continuation = this;
            }
         }

         this.intercepted = continuation;
         result = continuation;
      }

      return result;
   }

   @Override
   public void releaseIntercepted() {
      wz0 continuation = this.intercepted;
      // Only a continuation produced by an interceptor is released; when it is this object, there
      // is nothing to release.
      if (continuation != null && continuation != this) {
         t11.b element = this.getContext().get(yz0.b2);
         Objects.requireNonNull(element);
         ((yz0)element).releaseInterceptedContinuation(continuation);
      }

      this.intercepted = cp0.b;
   }
}
