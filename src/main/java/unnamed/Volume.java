/*
 * A parcelable content item holding a title and an ordered list of chapters. The `Parcel`
 * constructor reads the title, then the chapters, then the base id, path and extras, mirroring
 * `writeToParcel`. Equality and hashing use only the title and chapters. The string form lists
 * each chapter indented beneath the title or a placeholder.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import androidx.core.os.ParcelCompat;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Volume extends ContentItem implements TitledContent {

    public static final Creator CREATOR = new Creator(null);
    public final String title;
    public final List<Chapter> chapters;
    /**
     * Fixed at construction; later changes to the list are not reflected.
     */
    public final int chapterCount;


    public Volume(Parcel parcel) {
        String string;
        List<Chapter> linkedCollection;
        List<Chapter> linkedList;
        string = parcel.readString();
        // A null title read from the parcel becomes an empty string.
        if (string == null) {
            string = "";
        }
        linkedCollection = parcel.createTypedArrayList(Chapter.CREATOR);
        // Parcelled chapters are copied into a mutable list, and an absent list becomes an empty
        // `ArrayList`.
        if (linkedCollection != null && (linkedList = CollectionsKt.toMutableList((java.util.Collection) linkedCollection)) != null) {
            linkedCollection = linkedList;
        } else {
            linkedCollection = new ArrayList();
        }
        this.title = string;
        this.chapters = (linkedCollection);
        this.chapterCount = linkedCollection.size();
        setId(parcel.readLong());
        setPath(parcel.readString());
        setExtras(ParcelCompat.readParcelable(parcel, ContentItem.class.getClassLoader(), Parcelable.class));
    }

    public static CharSequence formatChapter(String indent, Chapter chapter) {
        return chapter.toIndentedString(indent);
    }

    public final int getChapterCount() {
        return this.chapterCount;
    }

    public final Chapter getChapter(int i) {
        Object o = this.chapters.get(i);
        return (Chapter)o;
    }

    public boolean isTitleHidden() {
        return TitledContent.DefaultImpls.isTitleHidden(this);
    }

    @Override
    public String describe(String str) {
        // Each chapter is rendered with the caller's indent plus four spaces, and chapters are
        // separated by a blank line; the limit of -1 means the list is never truncated.
        String res = str + "    ";
        String content = CollectionsKt.joinToString((Iterable) this.chapters, "\n\n", "", "", -1, "...", chapter -> formatChapter(res, (Chapter) chapter));
        // When `isTitleHidden` is true, the placeholder text replaces the title.
        return str + (this.isTitleHidden() ? "No title volume" : getTitle()) + "\n" + content;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public String toString() {
        return describe("");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Volume)) {
            return false;
        }
        Volume other = (Volume) obj;
        if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
        }
        return Intrinsics.areEqual(this.chapters, other.chapters);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields `equals` compares, so equal volumes hash equally.
        return this.chapters.hashCode() + (this.title.hashCode() * 31);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads: own fields first, then id, path and extras.
        dest.writeString(getTitle());
        dest.writeTypedList(this.chapters);
        super.writeToParcel(dest, flags);
    }

    public Volume(String str, List<Chapter> list) {
        super();
        this.title = str;
        this.chapters = list;
        // The given list is stored as is, not copied, so the count is taken from it at this
        // moment.
        this.chapterCount = list.size();
    }

    public Volume(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public static final class Creator implements Parcelable.Creator {
        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        public Creator() {
        }

        @Override
        public Volume createFromParcel(Parcel parcel) {
            // Goes through the marker constructor, which simply delegates to the `Parcel`
            // constructor.
            return new Volume(parcel, null);
        }

        @Override
        public Volume[] newArray(int size) {
            return new Volume[size];
        }
    }

}
