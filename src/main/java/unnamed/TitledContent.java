package unnamed;

/** A table-of-contents item with a title; a blank title is not shown. */
public interface TitledContent {
    String getTitle();

    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static boolean isTitleHidden(TitledContent item) {
            return item.getTitle() == null || item.getTitle().trim().isEmpty();
        }
    }
}
