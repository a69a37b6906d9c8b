/*
 * Keeps seven attribute-id arrays together with index fields that give each element's position
 * within its array.
 */
package unnamed;

// Attribute arrays and the index of each attribute within its array.
public abstract class StyleableAttrs {
    /**
     * Index fields without an initializer, such as threeAttrsIndex0, default to 0, which matches
     * the first slot; tenAttrsIndex9 is declared first but belongs with the other tenAttrs
     * indices.
     */
    public static int tenAttrsIndex9 = 9;
    public static int threeAttrsIndex0;
    public static int threeAttrsIndex1 = 1;
    public static int threeAttrsIndex2 = 2;
    public static int twelveAttrsIndex0;
    public static int twelveAttrsIndex1 = 1;
    public static int twelveAttrsIndex2 = 2;
    public static int twelveAttrsIndex3 = 3;
    public static int twelveAttrsIndex4 = 4;
    public static int twelveAttrsIndex5 = 5;
    public static int twelveAttrsIndex6 = 6;
    public static int twelveAttrsIndex7 = 7;
    public static int twelveAttrsIndex8 = 8;
    public static int twelveAttrsIndex9 = 9;
    public static int twelveAttrsIndex10 = 10;
    public static int twelveAttrsIndex11 = 11;
    public static int platformAttrPairIndex0;
    public static int platformAttrPairIndex1 = 1;
    public static int fiveAttrsIndex0;
    public static int fiveAttrsIndex1 = 1;
    public static int fiveAttrsIndex2 = 2;
    public static int fiveAttrsIndex3 = 3;
    public static int fiveAttrsIndex4 = 4;
    public static int eightAttrsIndex0;
    public static int eightAttrsIndex1 = 1;
    public static int eightAttrsIndex2 = 2;
    public static int eightAttrsIndex3 = 3;
    public static int eightAttrsIndex4 = 4;
    public static int eightAttrsIndex5 = 5;
    public static int eightAttrsIndex6 = 6;
    public static int eightAttrsIndex7 = 7;
    public static int tenAttrsIndex0;
    public static int tenAttrsIndex1 = 1;
    public static int tenAttrsIndex2 = 2;
    public static int tenAttrsIndex3 = 3;
    public static int tenAttrsIndex4 = 4;
    public static int tenAttrsIndex5 = 5;
    public static int tenAttrsIndex6 = 6;
    public static int tenAttrsIndex7 = 7;
    public static int tenAttrsIndex8 = 8;
    /**
     * appAttrPair has no index fields of its own here. Every array lists its values in ascending
     * order, and some values recur across arrays, so one attribute can sit at different indices;
     * for example, 2130969118 is index 2 of threeAttrs and index 7 of tenAttrs.
     */
    public static int[] appAttrPair = {2130969525, 2130969585};
    public static int[] fiveAttrs = {16843173, 16843551, 16844359, 2130968626, 2130969219};
    public static int[] eightAttrs = {2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
            2130969116};
    public static int[] tenAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969107, 2130969117, 2130969118,
            2130969119, 2130969865};
    /**
     * When editing an array, keep its ascending order and shift the matching index fields so that
     * each still points at the same value.
     */
    public static int[] threeAttrs = {2130969115, 2130969116, 2130969118};
    public static int[] twelveAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static int[] platformAttrPair = {16843173, 16844052};
}
