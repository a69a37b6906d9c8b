/*
 * Holds eight mutable static ints with resource id values: seven read from R.id and one written as
 * a raw number.
 */
package unnamed;

/** @noinspection unused*/
public abstract class ResourceIds2 {

    public static int firstResId = R.id.normal_view;
    public static int secondResId = R.id.custom_view;

    public static int thirdResId = R.id.none;
    public static int fourthResId = R.id.forward_only;
    public static int fifthResId = R.id.backward_only;
    public static int sixthResId = R.id.both;
    public static int seventhResId = 2131099671;
    public static int eighthResId = R.id.my_decor;
}
