/*
 * Holds three public static int fields; they are not final, so every read fetches the current
 * value.
 */
package unnamed;

public abstract class ViewIds {
    public static int ID_7F0A017E = 2131362174;
    public static int ID_7F0A03A4 = 2131362724;
    public static int ID_7F0A042C = 2131362860;
}
