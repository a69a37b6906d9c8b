/*
 * Abstract subclass forwarding its activity and name arguments to ActivityBoundBase.
 */
package unnamed;

public abstract class FragmentTabAdapter extends ActivityBoundBase {
   public FragmentTabAdapter(androidx.fragment.app.e activity, String name) {
      super(activity, name);
   }
}
