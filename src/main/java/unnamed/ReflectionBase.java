package unnamed;

import kotlin.jvm.internal.PropertyReference0;

/** @noinspection unused*/
public abstract class ReflectionBase extends PropertyReference0 {

 /**
  * Passes every argument unchanged to PropertyReference0 and adds no state.
  */
 public ReflectionBase(Object receiver, Class owner, String name, String signature, int flags) {
  super(receiver, owner, name, signature, flags);
 }
}
