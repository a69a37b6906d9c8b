/*
 * Holds integer identifiers as public static fields, each set to the number written in its own
 * name.
 */
package unnamed;

/**
 * The fields are not final, so they are not compile-time constants: code that reads them gets the
 * current value at run time rather than an inlined copy, and any assignment elsewhere changes what
 * every reader sees. When adding one, keep the name and the value matching.
 */
public abstract class ResourceIds {
    public static int id2131362771 = 2131362771;
    public static int id2131362772 = 2131362772;
    public static int id2131362786 = 2131362786;
    public static int id2131362787 = 2131362787;
    public static int id2131362788 = 2131362788;
    public static int id2131362791 = 2131362791;
    public static int id2131361844 = 2131361844;
    public static int id2131361845 = 2131361845;
    public static int id2131361846 = 2131361846;
    public static int id2131361849 = 2131361849;
    public static int id2131361850 = 2131361850;
    public static int id2131361852 = 2131361852;
    public static int id2131361856 = 2131361856;
    public static int id2131361858 = 2131361858;
    public static int id2131361859 = 2131361859;
    public static int id2131361865 = 2131361865;
    public static int id2131362008 = 2131362008;
    public static int id2131362044 = 2131362044;
    public static int id2131362045 = 2131362045;
    public static int id2131362056 = 2131362056;
    public static int id2131362057 = 2131362057;
    public static int id2131362062 = 2131362062;
    public static int id2131362183 = 2131362183;
    public static int id2131362262 = 2131362262;
    public static int id2131362352 = 2131362352;
    public static int id2131362400 = 2131362400;
    public static int id2131362401 = 2131362401;
    public static int id2131362402 = 2131362402;
    public static int id2131362710 = 2131362710;
    public static int id2131362723 = 2131362723;
    public static int id2131362727 = 2131362727;
    public static int id2131362745 = 2131362745;
}
