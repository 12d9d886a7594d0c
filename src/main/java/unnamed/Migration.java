package unnamed;

/**
 * One step of the schema, from startVersion to endVersion, run by RoomOpenHelper when an older
 * database file is opened.
 */
public abstract class Migration {
    public final int startVersion;
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public abstract void migrate(SqlDatabase database);
}
