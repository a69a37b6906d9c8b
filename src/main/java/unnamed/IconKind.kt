package unnamed

/**
 * The bottom tabs, in the order of the server's tab-visibility flags (index 0 Bookstore ... 4 ChuanShu),
 * which is also the order the main-tab index counts in. The label is the text under the icon.
 */
enum class IconKind(val label: String) {
    Bookstore("书城"),
    Bookshelf("书架"),
    Welfare("福利"),
    Settings("设置"),
    ChuanShu("穿书"),
}
