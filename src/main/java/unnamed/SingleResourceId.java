/*
 * Holds one mutable static int set to an R.id value.
 */
package unnamed;

/** @noinspection unused*/
public abstract class SingleResourceId  {
    public static int resourceId = R.id.fade_in_and_scale;
}
