// Stand-in for the io.realm library, written for this project: a stored schema that differs from
// the model class.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String message) {
        super(message);
    }
}
