/*
 * A BaseNode that also keeps its own list of child nodes and a description built from Dispatcher's
 * names. addChild grows the list, and removeNode takes a node out of it after the base removal.
 */
package unnamed;

public final class CompositeNode extends BaseNode {
    public final NodeList children;
    public final Description description;

    public CompositeNode(NodeModule module, String name, Attributes attributes) {
        super(module, name, attributes);
        this.children = new NodeList(null, 1, null);
        // The names are joined with ", " before MemoryStorage builds the description.
        this.description = MemoryStorage.INSTANCE.create(ArrayHelpers.joinToString(Dispatcher.INSTANCE.getNames(), ", ", null, null, 0, null, null, 62, null));
    }

    @Override
    public void removeNode(RedirectNode node) {
        super.removeNode(node);
        CollectionCasts.asMutableCollection(this.children).remove(node);
    }

    public final CompositeNode addChild(BaseNode node) {
        this.children.add(node);
        // Returning this lets addChild calls be chained.
        return this;
    }

    @Override
    public CompositeNode clone() {
        BaseNode node = super.clone();
        // The cast needs the base clone to keep the runtime class, and throws ClassCastException
        // otherwise.
        return (CompositeNode) node;
    }
}
