package unnamed;

/** @noinspection unused*/
public abstract class ReflectionBase extends FunctionReferenceBase {

 /**
  * Passes every argument unchanged to FunctionReferenceBase and adds no state.
  */
 public ReflectionBase(Object receiver, Class owner, String name, String signature, int flags) {
  super(receiver, owner, name, signature, flags);
 }
}
