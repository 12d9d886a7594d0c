package unnamed;

/**
 * An open database as the open helper hands it to the schema callbacks and migrations.
 */
public interface SqlDatabase {
}
