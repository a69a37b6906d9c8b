/*
 * Contract for calling something with a class and an argument list.
 */
package unnamed;

import java.util.List;
import kotlin.reflect.KClass;

public interface ScriptFunction {
   Object invoke(KClass type, List arguments);
}
