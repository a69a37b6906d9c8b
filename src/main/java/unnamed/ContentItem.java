package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the table-of-contents items (volumes, chapters): an id, a path and optional extras,
 * written to a parcel in that order after the item's own fields.
 */
public abstract class ContentItem implements Parcelable {
    private long id;
    private String path;
    private Parcelable extras;

    public abstract String describe(String indent);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Parcelable getExtras() {
        return extras;
    }

    public void setExtras(Parcelable extras) {
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeParcelable(extras, flags);
    }
}
