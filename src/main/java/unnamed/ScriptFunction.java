package unnamed;

import java.util.List;

/**
 * Receives the type and argument list and returns an untyped result.
 */
public interface ScriptFunction {
   Object invoke(KClassType type, List arguments);
}
