/*
 * Stores a view id from the generated R class in a static field.
 */
package unnamed;

public abstract class ViewIds2 {
    public static int viewId = R.id.aurora_page_view;
}
