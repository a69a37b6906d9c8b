/*
 * Implements structural selector combinators (ancestor, `:has`, child chain, adjacent sibling,
 * `:is`, `:not`, general sibling) as evaluators that wrap an inner evaluator. The base class sends
 * both `matches` and `matchesLeaf` to the subclass's `matchesAt`. Most subclasses then ask
 * `matchesCached`, which stores the inner evaluator's Boolean answers in a lazily built two-level
 * identity map keyed by root, then by node. Stored answers stay until `reset` clears the map and
 * resets the inner evaluator, so `reset` must run before reusing a selector on a changed tree.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CachingSelector extends Evaluator {
   public final Evaluator inner;
   /**
    * Starts as the inner evaluator's `canCache()` answer. `ChainSelector.append` can change it
    * later, and `AdjacentSiblingSelector` reads it to choose which kind of previous sibling to
    * test.
    */
   public boolean cacheable;
   /**
    * Lazily holds the map from root element to a per-root map from node to the inner evaluator's
    * boxed Boolean result.
    */
   public final LazyValue cache;

   public CachingSelector(Evaluator inner) {
      this.inner = inner;
      this.cacheable = inner.canCache();
      this.cache = new LazyValue(CachingSelector::createCache);
   }

   public static IdentityKeyMap createCache() {
      return new IdentityKeyMap();
   }

   @Override
   public boolean matches(Element root, Element element) {
      return this.matchesAt(root, element);
   }

   @Override
   public boolean matchesLeaf(Element root, LeafNode leaf) {
      return this.matchesAt(root, leaf);
   }

   @Override
   public void reset() {
      ((IdentityKeyMap)this.cache.getValue()).clear();
      this.inner.reset();
      super.reset();
   }

   @Override
   public boolean canCache() {
      return this.cacheable;
   }

   public final Evaluator getInner() {
      return this.inner;
   }

   public final boolean isCacheable() {
      return this.cacheable;
   }

   // Results of the inner evaluator are cached per root element and node.
   public final boolean matchesCached(Element root, Node node) {
      // On the first call for a given root and node, the inner evaluator runs and its answer is
      // stored; later calls return the stored value. A null lookup means "not computed yet",
      // because stored values are never null.
      IdentityKeyMap rootCache = (IdentityKeyMap)this.cache.getValue();
      Object nodeCache = rootCache.get(root);
      if (nodeCache == null) {
         nodeCache = new IdentityKeyMap();
         rootCache.put(root, nodeCache);
      }

      IdentityKeyMap results = (IdentityKeyMap)nodeCache;
      Object result = results.get(node);
      if (result == null) {
         result = this.inner.matchesNode(root, node);
         results.put(node, result);
      }

      return (Boolean)result;
   }

   public final void setCacheable(boolean cacheable) {
      this.cacheable = cacheable;
   }

   /**
    * Decides whether the node matches relative to the given root; `matches` and `matchesLeaf` both
    * end up here unless a subclass overrides them.
    */
   public abstract boolean matchesAt(Element root, Node element);

   public static final class AncestorSelector extends CachingSelector {
      public AncestorSelector(Evaluator selector) {
         super(selector);
      }

      @Override
      public int cost() {
         // Costs scale the inner cost by how much tree walking each combinator does: ×8 for
         // ancestors, ×10 for `:has`, ×3 for general siblings, and +2 for adjacent, `:is` and
         // `:not`.
         return this.getInner().cost() * 8;
      }

      @Override
      public boolean matchesAt(Element root, Node element) {
         if (root == element) {
            return false;
         }

         // Tests each parent upward, root included, and stops after the root. For root R > A > B >
         // element, it tests B, then A, then R, and never any node above R.
         for (Node parent = element.parent(); parent != null; parent = parent.parent()) {
            if (this.matchesCached(root, parent)) {
               return true;
            }

            if (parent == root) {
               break;
            }
         }

         return false;
      }

      @Override
      public String toString() {
         // The trailing space renders the descendant combinator after the inner selector.
         return this.getInner() + " ";
      }
   }

   public static final class HasSelector extends CachingSelector {
      public static final Companion COMPANION = new Companion(null);
      /**
       * Shares `NodeIterator` instances between calls. Each one is created over an empty text node
       * and only becomes useful after `restart` points it at a candidate.
       */
      public static final ObjectPool QUEUE_POOL = new ObjectPool(() -> createQueue());
      public final boolean containsRelative;

      public HasSelector(Evaluator selector) {
         super(selector);
         // Computed once from the inner evaluator, so the sibling pre-check in `matches` is
         // decided at construction.
         this.containsRelative = this.containsComplexSelector(selector);
      }

      public static NodeIterator createQueue() {
         return new NodeIterator(new TextNode(""), Reflection.classOf(Node.class));
      }

      @Override
      public int cost() {
         return this.getInner().cost() * 10;
      }

      @Override
      public boolean matches(Element root, Element candidate) {
         // If the inner selector holds sibling combinators, the candidate's siblings are tested
         // first with the candidate as root.
         if (this.containsRelative) {
            for (Node sibling = candidate.firstSibling(); sibling != null; sibling = sibling.nextSibling()) {
               // Each sibling is tested with the candidate passed as root, so the inner sibling
               // combinators can see the candidate.
               if (sibling != candidate && sibling instanceof Element && this.getInner().matches(candidate, (Element)sibling)) {
                  return true;
               }
            }
         }

         // A borrowed queue must be restarted at the candidate before use. The finally block
         // returns it to the pool on every exit, including the early `true`.
         NodeIterator queue = (NodeIterator)QUEUE_POOL.borrow();
         queue.restart(candidate);

         try {
            while (queue.hasNext()) {
               Node node = (Node)queue.next();
               // The candidate itself is skipped, so `:has` only matches through other nodes the
               // iterator yields, each tested with the candidate as root.
               if (node != candidate && this.getInner().matchesNode(candidate, node)) {
                  return true;
               }
            }

            return false;
         } finally {
            QUEUE_POOL.release(queue);
         }
      }

      @Override
      public boolean matchesAt(Element root, Node element) {
         // Element matching goes through the overridden `matches`. Because `matchesLeaf` still
         // routes here, a leaf node never matches `:has`.
         return false;
      }

      public final boolean containsComplexSelector(Evaluator selector) {
         // Only the direct members of a combining evaluator are inspected; sibling selectors
         // nested deeper are not detected.
         if (selector instanceof CombiningEvaluator) {
            Iterator iterator = ((CombiningEvaluator)selector).evaluators().iterator();

            while (iterator.hasNext()) {
               Evaluator evaluator = (Evaluator)iterator.next();
               if (evaluator instanceof GeneralSiblingSelector || evaluator instanceof AdjacentSiblingSelector) {
                  return true;
               }
            }
         }

         return false;
      }

      @Override
      public String toString() {
         return ":has(" + this.getInner() + ')';
      }

      public static final class Companion {
         public Companion(ConstructorMarker marker) {
            this();
         }

         public Companion() {
         }
      }
   }

   public static final class ChainSelector extends CachingSelector {
      public final ArrayList selectors = new ArrayList<>();
      /**
       * Starts at 2 and grows by the cost of every selector added, whether through the constructor
       * or `append`.
       */
      public int specificity = 2;

      public ChainSelector(Evaluator selector) {
         super(selector);
         this.selectors.add(selector);
         this.specificity += selector.cost();
      }

      @Override
      public int cost() {
         return this.specificity;
      }

      @Override
      public void reset() {
         // Resets every chained selector, then the base state. The first selector is also the
         // inner evaluator, so it is reset a second time by `super.reset()`.
         Iterator iterator = this.selectors.iterator();

         while (iterator.hasNext()) {
            Evaluator selector = (Evaluator)iterator.next();
            selector.reset();
         }

         super.reset();
      }

      @Override
      public boolean matchesAt(Element root, Node element) {
         if (element == root) {
            return false;
         } else {
            // Matches right to left: the last selector is tested on the element, the one before it
            // on the parent, and so on. With selectors [a, b, c], c tests the element, b its
            // parent and a its grandparent. Running out of parents first returns false.
            int index = this.selectors.size() - 1;
            int current;
            if (index >= 0) {
               do {
                  current = index--;
                  if (element == null) {
                     return false;
                  }

                  Object selector = this.selectors.get(current);
                  if (!((Evaluator)selector).matchesNode(root, element)) {
                     return false;
                  }

                  element = element.parent();
               } while (index >= 0);
            }

            return true;
         }
      }

      public final void append(Evaluator selector) {
         this.selectors.add(selector);
         this.specificity += selector.cost();
         boolean cacheable = this.isCacheable();
         // The bitwise OR makes the chain cacheable if either it already was or the new selector
         // can cache.
         this.setCacheable(selector.canCache() | cacheable);
      }

      @Override
      public String toString() {
         return StringUtil.INSTANCE.join(this.selectors, " > ");
      }
   }

   public static final class AdjacentSiblingSelector extends CachingSelector {
      public AdjacentSiblingSelector(Evaluator selector) {
         super(selector);
      }

      @Override
      public int cost() {
         return this.getInner().cost() + 2;
      }

      @Override
      public boolean matchesAt(Element root, Node element) {
         if (root == element) {
            return false;
         } else {
            Node previous;
            // When cacheable, any previous node is tested; otherwise only the previous element,
            // skipping text and other non-element nodes.
            if (this.isCacheable()) {
               previous = element.previousSibling();
            } else {
               previous = element.previousElementSibling();
            }

            return previous != null && this.matchesCached(root, previous);
         }
      }

      @Override
      public String toString() {
         return String.valueOf(this.getInner()) + " + ";
      }
   }

   public static final class IsSelector extends CachingSelector {
      public IsSelector(Evaluator selector) {
         super(selector);
      }

      @Override
      public int cost() {
         return this.getInner().cost() + 2;
      }

      @Override
      public boolean matchesAt(Element root, Node element) {
         return this.getInner().matchesNode(root, element);
      }

      @Override
      public String toString() {
         return ":is(" + this.getInner() + ')';
      }
   }

   public static final class NotSelector extends CachingSelector {
      public NotSelector(Evaluator selector) {
         super(selector);
      }

      @Override
      public int cost() {
         return this.getInner().cost() + 2;
      }

      @Override
      public boolean matchesAt(Element root, Node element) {
         // Negates the cached inner answer, so a node matches exactly when the inner evaluator's
         // stored result is false.
         return !this.matchesCached(root, element);
      }

      @Override
      public String toString() {
         return ":not(" + this.getInner() + ')';
      }
   }

   public static final class GeneralSiblingSelector extends CachingSelector {
      public GeneralSiblingSelector(Evaluator selector) {
         super(selector);
      }

      @Override
      public int cost() {
         return this.getInner().cost() * 3;
      }

      @Override
      public boolean matchesAt(Element root, Node element) {
         if (root == element) {
            return false;
         } else {
            // Walks from the first sibling up to, but not including, the element. Only earlier
            // siblings can satisfy `~`.
            for (Node sibling = element.firstSibling(); sibling != null && sibling != element; sibling = sibling.nextSibling()) {
               if (this.matchesCached(root, sibling)) {
                  return true;
               }
            }

            return false;
         }
      }

      @Override
      public String toString() {
         return String.valueOf(this.getInner()) + " ~ ";
      }
   }

   public static final class DirectParentSelector extends Evaluator {
      public DirectParentSelector() {
      }

      @Override
      public int cost() {
         return 1;
      }

      @Override
      public boolean matches(Element root, Element candidate) {
         // Matches only the root itself, with a fixed cost of 1.
         return root == candidate;
      }

      @Override
      public String toString() {
         return ">";
      }
   }
}
