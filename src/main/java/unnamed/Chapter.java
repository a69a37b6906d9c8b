/*
 * A table-of-contents chapter: a title on top of ContentItem's id, path and extras, parcelable and
 * printable with an indent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

import java.util.Objects;

/** One chapter of a Volume: a title plus the ContentItem id, path and extras. */
public final class Chapter extends ContentItem implements TitledContent {
    /**
     * Reads the title, then id, path and extras, matching writeToParcel, which writes the title
     * before ContentItem's fields; a null title becomes empty.
     */
    public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel parcel) {
            String title = parcel.readString();
            Chapter chapter = new Chapter(title == null ? "" : title);
            chapter.setId(parcel.readLong());
            chapter.setPath(parcel.readString());
            chapter.setExtras(ParcelCompat.readParcelable(parcel, ContentItem.class.getClassLoader(), Parcelable.class));
            return chapter;
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    public final String title;

    public Chapter(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public CharSequence toIndentedString(String indent) {
        return describe(indent);
    }

    @Override
    public String describe(String indent) {
        // describe, and toIndentedString through it, put the indent before the title.
        return indent + title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        super.writeToParcel(dest, flags);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the title, so chapters with the same title but different ids
        // or paths are equal.
        return o instanceof Chapter && Objects.equals(title, ((Chapter) o).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
