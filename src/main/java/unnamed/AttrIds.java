/*
 * Holds a flat table of public static int values, with no methods and no instances.
 */
package unnamed;

/**
 * Declared abstract only so it cannot be created with new; it has no abstract members and no state
 * beyond the static fields.
 */
public abstract class AttrIds {
    /**
     * These fields are not final, so they are not compile-time constants. Java does not inline
     * them into callers, so every read fetches the current value, and any code can reassign them
     * at run time. Nothing in this class checks or derives the values, so each one must be kept
     * exactly as written.
     */
    public static int ATTR_7F040046 = 2130968646;
    public static int ATTR_7F040088 = 2130968712;
    public static int ATTR_7F0400BE = 2130968766;
    public static int ATTR_7F0400DC = 2130968796;
    public static int ATTR_7F040104 = 2130968836;
    public static int ATTR_7F040105 = 2130968837;
    public static int ATTR_7F040107 = 2130968839;
    public static int ATTR_7F040117 = 2130968855;
    public static int ATTR_7F040120 = 2130968864;
    public static int ATTR_7F040127 = 2130968871;
    public static int ATTR_7F04012D = 2130968877;
    public static int ATTR_7F0401AC = 2130969004;
    public static int ATTR_7F0401AE = 2130969006;
    public static int ATTR_7F0401AF = 2130969007;
    public static int ATTR_7F0401B0 = 2130969008;
    public static int ATTR_7F04025F = 2130969183;
    public static int ATTR_7F040260 = 2130969184;
    public static int ATTR_7F0402F8 = 2130969336;
    public static int ATTR_7F0402F9 = 2130969337;
    public static int ATTR_7F040306 = 2130969350;
    public static int ATTR_7F04030E = 2130969358;
    public static int ATTR_7F04031C = 2130969372;
    public static int ATTR_7F040340 = 2130969408;
    public static int ATTR_7F040344 = 2130969412;
    public static int ATTR_7F040346 = 2130969414;
    public static int ATTR_7F040348 = 2130969416;
    public static int ATTR_7F040349 = 2130969417;
    public static int ATTR_7F04034A = 2130969418;
    public static int ATTR_7F04034F = 2130969423;
    public static int ATTR_7F040350 = 2130969424;
    public static int ATTR_7F040352 = 2130969426;
    public static int ATTR_7F040355 = 2130969429;
    public static int ATTR_7F040371 = 2130969457;
    public static int ATTR_7F0403B6 = 2130969526;
    public static int ATTR_7F040414 = 2130969620;
    public static int ATTR_7F040438 = 2130969656;
    public static int ATTR_7F040439 = 2130969657;
    public static int ATTR_7F040493 = 2130969747;
    public static int ATTR_7F0404B1 = 2130969777;
    public static int ATTR_7F0404BC = 2130969788;
    public static int ATTR_7F0404E9 = 2130969833;
}
