/*
 * Describes which page is shown and with what arguments, as a set of value types that implement
 * one marker interface. Pages without arguments are singletons reached through INSTANCE; the rest
 * carry a BookSummary, ids or strings. Each nested type defines equals, hashCode and toString over
 * all of its fields, so two states built from equal arguments compare equal. Nested classes of an
 * interface are implicitly public and static, so none needs an outer instance.
 */
package unnamed;

import com.priratra.chengziqipao.BookSummary;
import java.util.Objects;

public interface PageState {

    /**
     * Holds a required title and an optional slug; the constructor's getClass call throws
     * NullPointerException on a null title.
     */
    public final class CategoryList implements PageState {
        public final String title;
        public final String slug;

        public CategoryList(String str, String str2) {
            str.getClass();
            this.title = str;
            this.slug = str2;
        }

        public final String getSlug() {
            return this.slug;
        }

        public final String getTitle() {
            return this.title;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // instanceof rejects null and other page types; the class is final, so no subclass can
            // break symmetry.
            if (!(obj instanceof CategoryList)) {
                return false;
            }
            CategoryList categoryList = (CategoryList) obj;
            if (!Objects.equals(this.title, categoryList.title)) {
                return false;
            }
            if (!Objects.equals(this.slug, categoryList.slug)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Worked case: title "a" (hash 97) with a null slug gives 97 * 31 + 0 = 3007.
            int hashCode = this.title.hashCode();
            String str = this.slug;
            return (hashCode * 31) + (str == null ? 0 : str.hashCode());
        }

        @Override
        public final String toString() {
            String str = this.title;
            String str2 = this.slug;
            StringBuilder sb = new StringBuilder();
            // A null slug prints as null, for example CategoryList(title=a, slug=null).
            sb.append("CategoryList(title=");
            sb.append(str);
            sb.append(", slug=");
            sb.append(str2);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Wraps one non-null BookSummary. Equality and hash come from the book alone, so states for
     * equal books are interchangeable.
     */
    public final class CharacterChat implements PageState {
        /**
         * Copied from BookSummary.$stable when the class is initialized.
         */
        public static final int stable = BookSummary.$stable;
        public final BookSummary book;

        public CharacterChat(BookSummary bookSummary) {
            bookSummary.getClass();
            this.book = bookSummary;
        }

        public final BookSummary getBook() {
            return this.book;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CharacterChat)) {
                return false;
            }
            CharacterChat characterChat = (CharacterChat) obj;
            // Objects.equals defers to BookSummary.equals, which decides when two books count as
            // the same.
            if (!Objects.equals(this.book, characterChat.book)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return this.book.hashCode();
        }

        @Override
        public final String toString() {
            BookSummary bookSummary = this.book;
            StringBuilder sb = new StringBuilder();
            sb.append("CharacterChat(book=");
            sb.append(bookSummary);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Carries an id, a requireReward flag, a type and a book. No argument is checked, so type and
     * book may be null.
     */
    public final class Detail implements PageState {
        public final BookSummary book;
        public final int id;
        public final String type;

        public static final int stable = BookSummary.$stable;
        public final boolean requireReward;

        public Detail(int i, boolean z, String str, BookSummary bookSummary) {
            this.id = i;
            this.requireReward = z;
            this.type = str;
            this.book = bookSummary;
        }

        public final BookSummary getBook() {
            return this.book;
        }

        public final int getId() {
            return this.id;
        }

        public final boolean getRequireReward() {
            return this.requireReward;
        }

        public final String getType() {
            return this.type;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Detail)) {
                return false;
            }
            Detail detail = (Detail) obj;
            // The primitive fields are compared first, before the nullable object fields.
            if (this.id != detail.id) {
                return false;
            }
            if (this.requireReward != detail.requireReward) {
                return false;
            }
            // Objects.equals treats two null types, or two null books, as equal.
            if (!Objects.equals(this.type, detail.type)) {
                return false;
            }
            if (!Objects.equals(this.book, detail.book)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Fields fold in declaration order with 31 as multiplier, and Boolean.hashCode gives
            // 1231 or 1237. Worked case: id 5, false, a null type and a null book give
            // ((5*31+1237)*31+0)*31+0 = 1337712.
            int hashCode = (((Integer.hashCode(this.id) * 31) + Boolean.hashCode(this.requireReward)) * 31) + (this.type == null ? 0 : this.type.hashCode());
            BookSummary bookSummary = this.book;
            return (hashCode * 31) + (bookSummary == null ? 0 : bookSummary.hashCode());
        }

        @Override
        public final String toString() {
            int i = this.id;
            boolean z = this.requireReward;
            StringBuilder sb = new StringBuilder();
            sb.append("Detail(id=");
            sb.append(i);
            sb.append(", requireReward=");
            sb.append(z);
            sb.append(", type=");
            sb.append(this.type);
            sb.append(", book=");
            sb.append(this.book);
            sb.append(")");
            // A null type or book prints as null.
            return sb.toString();
        }
    }

    /**
     * Stateless page. Equality is by type, so any instance, not only INSTANCE, compares equal.
     */
    public final class Listen implements PageState {
        /**
         * Shared instance, created when the class is first initialized.
         */
        public static final Listen INSTANCE = new Listen();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Listen)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            // Fixed value, consistent with equals because all instances are equal.
            return -1715626261;
        }

        public final String toString() {
            return "Listen";
        }
    }

    /**
     * Type-only equality and a constant hash, as in Listen; toString gives the bare name.
     */
    public final class Main implements PageState {
        public static final Main INSTANCE = new Main();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Main)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            return 1562480605;
        }

        public final String toString() {
            return "Main";
        }
    }

    /**
     * Same singleton pattern as Listen: any Playback equals any other.
     */
    public final class Playback implements PageState {
        public static final Playback INSTANCE = new Playback();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Playback)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            return 1083616831;
        }

        public final String toString() {
            return "Playback";
        }
    }

    /**
     * Same singleton pattern as Listen, with its own constant hash.
     */
    public final class PreAd implements PageState {
        public static final PreAd INSTANCE = new PreAd();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PreAd)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            return 1195530370;
        }

        public final String toString() {
            return "PreAd";
        }
    }

    /**
     * The book is required and null-checked; episodeId may be null.
     */
    public final class Reader implements PageState {
        public final BookSummary book;

        public final Integer episodeId;

        public Reader(BookSummary bookSummary, Integer num) {
            bookSummary.getClass();
            this.book = bookSummary;
            this.episodeId = num;
        }

        public final static int stable = BookSummary.$stable;

        public final BookSummary getBook() {
            return this.book;
        }

        public final Integer getEpisodeId() {
            return this.episodeId;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Reader)) {
                return false;
            }
            Reader reader = (Reader) obj;
            if (!Objects.equals(this.book, reader.book)) {
                return false;
            }
            // Objects.equals makes two null episode ids equal.
            if (!Objects.equals(this.episodeId, reader.episodeId)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            int hashCode = this.book.hashCode();
            Integer num = this.episodeId;
            // A null episodeId hashes as 0. Worked case: a book hashing to 10 with episode 3 gives
            // 10 * 31 + 3 = 313.
            return (hashCode * 31) + (num == null ? 0 : num.hashCode());
        }

        @Override
        public final String toString() {
            BookSummary bookSummary = this.book;
            Integer num = this.episodeId;
            StringBuilder sb = new StringBuilder();
            sb.append("Reader(book=");
            sb.append(bookSummary);
            sb.append(", episodeId=");
            sb.append(num);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Same singleton pattern as Listen: equality by type, constant hash.
     */
    public final class Search implements PageState {
        public static final Search INSTANCE = new Search();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Search)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            return -1519454516;
        }

        public final String toString() {
            return "Search";
        }
    }

    /**
     * Same singleton pattern as Listen, with its own constant hash.
     */
    public final class Settings2 implements PageState {
        public static final Settings2 INSTANCE = new Settings2();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Settings2)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            return 639079495;
        }

        /**
         * The printed name is Settings, without the 2 of the class name.
         */
        public final String toString() {
            return "Settings";
        }
    }

    /**
     * Both title and content are required; getClass throws NullPointerException if either is null,
     * so hashCode can call both without checks.
     */
    public final class TextDetail implements PageState {
        public final String content;
        public final String title;

        public TextDetail(String str, String str2) {
            str.getClass();
            str2.getClass();
            this.title = str;
            this.content = str2;
        }

        public final String getContent() {
            return this.content;
        }

        public final String getTitle() {
            return this.title;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TextDetail)) {
                return false;
            }
            TextDetail textDetail = (TextDetail) obj;
            if (!Objects.equals(this.title, textDetail.title)) {
                return false;
            }
            if (!Objects.equals(this.content, textDetail.content)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Worked case: title "a" (97) and content "b" (98) give 97 * 31 + 98 = 3105.
            return (this.title.hashCode() * 31) + this.content.hashCode();
        }

        @Override
        public final String toString() {
            String str = this.title;
            String str2 = this.content;
            StringBuilder sb = new StringBuilder();
            sb.append("TextDetail(title=");
            sb.append(str);
            sb.append(", content=");
            sb.append(str2);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Same singleton pattern as Listen: any Welfare equals any other.
     */
    public final class Welfare implements PageState {
        public static final Welfare INSTANCE = new Welfare();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Welfare)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            return -593602584;
        }

        public final String toString() {
            return "Welfare";
        }
    }

    /**
     * Same shape as CharacterChat: one required book decides equality and hash. instanceof still
     * keeps it unequal to a CharacterChat holding the same book, though both hash alike.
     */
    public final class WelfareDetail implements PageState {
        public static final int stable = BookSummary.$stable;
        public final BookSummary book;

        public WelfareDetail(BookSummary bookSummary) {
            bookSummary.getClass();
            this.book = bookSummary;
        }

        public final BookSummary getBook() {
            return this.book;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof WelfareDetail)) {
                return false;
            }
            WelfareDetail welfareDetail = (WelfareDetail) obj;
            if (!Objects.equals(this.book, welfareDetail.book)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return this.book.hashCode();
        }

        @Override
        public final String toString() {
            BookSummary bookSummary = this.book;
            StringBuilder sb = new StringBuilder();
            sb.append("WelfareDetail(book=");
            sb.append(bookSummary);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Book-only equality as in WelfareDetail, and likewise unequal to the other book-wrapping
     * states that hold the same book.
     */
    public final class WelfareReaderScreen implements PageState {
        public static final int stable = BookSummary.$stable;
        public final BookSummary book;

        public WelfareReaderScreen(BookSummary bookSummary) {
            bookSummary.getClass();
            this.book = bookSummary;
        }

        public final BookSummary getBook() {
            return this.book;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof WelfareReaderScreen)) {
                return false;
            }
            WelfareReaderScreen welfareReaderScreen = (WelfareReaderScreen) obj;
            if (!Objects.equals(this.book, welfareReaderScreen.book)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return this.book.hashCode();
        }

        @Override
        public final String toString() {
            BookSummary bookSummary = this.book;
            StringBuilder sb = new StringBuilder();
            sb.append("WelfareReaderScreen(book=");
            sb.append(bookSummary);
            sb.append(")");
            return sb.toString();
        }
    }
}
