/*
 * Backs the SmbAccount model with a table named class_SmbAccount in a Realm database, so every
 * accessor reads and writes a table row rather than Java fields. initTable creates the ten-column
 * table when it is absent, and validateTable checks an existing table and fills the static column
 * indices the accessors use, so validateTable has to run before any accessor is called. The static
 * factories build managed objects from a JSONObject, from a streaming JsonReader or from an
 * unmanaged SmbAccount. equals and hashCode identify an object by realm path, table name and row
 * index, never by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garratro.turboeditor.util.compat.SmbAccount;

/**
 * The realm and row fields used throughout are inherited from SmbAccount; the proxy stores no
 * values of its own.
 */
public class SmbAccountRealmProxy extends SmbAccount
    implements RealmObjectProxy {

    /**
     * Column positions are static, so they are shared by every proxy instance and set only by
     * validateTable; before that they keep Java's default of 0, so every accessor would address
     * column 0.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_USERNAME;
    private static long INDEX_PASSWORD;
    private static long INDEX_HOST;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_DOMAIN;
    private static long INDEX_TIMEZONE;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;
    /**
     * Maps each field name to its column position. It stays null until validateTable runs and is
     * replaced by a new map on every run.
     */
    private static Map<String, Long> columnIndices;
    private static final List<String> FIELD_NAMES;
    static {
        // This order matches the column order used by initTable, and validateTable walks this list
        // to check that each field exists.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("connectionName");
        fieldNames.add("username");
        fieldNames.add("password");
        fieldNames.add("host");
        fieldNames.add("port");
        fieldNames.add("remoteFolder");
        fieldNames.add("localFolder");
        fieldNames.add("domain");
        fieldNames.add("timezone");
        fieldNames.add("alwaysAskForCredentials");
        // Wrapped as unmodifiable so that callers of getFieldNames cannot change the list
        // validateTable depends on.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Every accessor follows the same pattern: realm.checkIfValid() runs before the row is
     * touched, then the value is read from or written to the column whose index validateTable
     * stored.
     */
    @Override
    public String getConnectionName() {
        realm.checkIfValid();
        return row.getString(INDEX_CONNECTIONNAME);
    }

    @Override
    public void setConnectionName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CONNECTIONNAME, value);
    }

    @Override
    public String getUsername() {
        realm.checkIfValid();
        return row.getString(INDEX_USERNAME);
    }

    @Override
    public void setUsername(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERNAME, value);
    }

    @Override
    public String getPassword() {
        realm.checkIfValid();
        return row.getString(INDEX_PASSWORD);
    }

    @Override
    public void setPassword(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSWORD, value);
    }

    @Override
    public String getHost() {
        realm.checkIfValid();
        return row.getString(INDEX_HOST);
    }

    @Override
    public void setHost(String value) {
        realm.checkIfValid();
        row.setString(INDEX_HOST, value);
    }

    @Override
    public int getPort() {
        realm.checkIfValid();
        // The column holds a long and is narrowed to int here; a stored value outside int range
        // wraps, so 4294967297 comes back as 1.
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public void setPort(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so any port set here reads back unchanged through
        // getPort.
        row.setLong(INDEX_PORT, value);
    }

    @Override
    public String getRemoteFolder() {
        realm.checkIfValid();
        return row.getString(INDEX_REMOTEFOLDER);
    }

    @Override
    public void setRemoteFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_REMOTEFOLDER, value);
    }

    @Override
    public String getLocalFolder() {
        realm.checkIfValid();
        return row.getString(INDEX_LOCALFOLDER);
    }

    @Override
    public void setLocalFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOCALFOLDER, value);
    }

    @Override
    public String getDomain() {
        realm.checkIfValid();
        return row.getString(INDEX_DOMAIN);
    }

    @Override
    public void setDomain(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DOMAIN, value);
    }

    @Override
    public String getTimezone() {
        realm.checkIfValid();
        return row.getString(INDEX_TIMEZONE);
    }

    @Override
    public void setTimezone(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TIMEZONE, value);
    }

    @Override
    public boolean isAlwaysAskForCredentials() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ALWAYSASKFORCREDENTIALS);
    }

    @Override
    public void setAlwaysAskForCredentials(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ALWAYSASKFORCREDENTIALS, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table does not exist yet. A fresh table therefore gets
        // these ten columns in this order, at positions 0 to 9.
        if (!transaction.hasTable("class_SmbAccount")) {
            // getTable is expected to return a usable table even though hasTable has just reported
            // none, since columns are added to it straight away.
            Table table = transaction.getTable("class_SmbAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.STRING, "domain");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned without any column checks; validateTable performs those
        // checks separately.
        return transaction.getTable("class_SmbAccount");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        // A missing table is reported as a migration problem, and the message carries the realm
        // file path.
        if (!transaction.hasTable("class_SmbAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SmbAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SmbAccount");
        // The table must have exactly ten columns; an extra column fails here just as a missing
        // one does.
        if (table.getColumnCount() != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Records the name and type of columns 0 to 9, so the type checks further down can look up
        // each field by name.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Rebuilt from scratch on each call, so the map always reflects the table most recently
        // validated.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex returns -1 for an unknown name, so a renamed or dropped field stops
            // validation before any static index is assigned.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type SmbAccount");
            }
            columnIndices.put(fieldName, index);
        }
        // The static indices are set before the type checks below, so a later type mismatch throws
        // after these values have already been updated. Each name was found above, so none of them
        // is -1.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_DOMAIN = table.getColumnIndex("domain");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");

        // Each field must exist with the column type its Java type needs: STRING for the text
        // fields, INTEGER for port and BOOLEAN for alwaysAskForCredentials. The first mismatch
        // throws, naming the expected type and the field.
        if (!columnTypes.containsKey("connectionName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'connectionName'");
        }
        if (columnTypes.get("connectionName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'connectionName'");
        }
        if (!columnTypes.containsKey("username")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'username'");
        }
        if (columnTypes.get("username") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'username'");
        }
        if (!columnTypes.containsKey("password")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'password'");
        }
        if (columnTypes.get("password") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'password'");
        }
        if (!columnTypes.containsKey("host")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'host'");
        }
        if (columnTypes.get("host") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'host'");
        }
        if (!columnTypes.containsKey("port")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'port'");
        }
        if (columnTypes.get("port") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'port'");
        }
        if (!columnTypes.containsKey("remoteFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'remoteFolder'");
        }
        if (columnTypes.get("remoteFolder") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'remoteFolder'");
        }
        if (!columnTypes.containsKey("localFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'localFolder'");
        }
        if (columnTypes.get("localFolder") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'localFolder'");
        }
        if (!columnTypes.containsKey("domain")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'domain'");
        }
        if (columnTypes.get("domain") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'domain'");
        }
        if (!columnTypes.containsKey("timezone")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timezone'");
        }
        if (columnTypes.get("timezone") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'timezone'");
        }
        if (!columnTypes.containsKey("alwaysAskForCredentials")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alwaysAskForCredentials'");
        }
        if (columnTypes.get("alwaysAskForCredentials") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'alwaysAskForCredentials'");
        }
    }

    public static String getTableName() {
        return "class_SmbAccount";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run at least once.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    public static SmbAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // A new row is always created first. Each key is then copied only if isNull reports false,
        // and org.json's isNull is true for an absent key as well as a JSON null, so
        // {"host":"srv"} sets only host and leaves the other nine columns at their defaults.
        SmbAccount obj = realm.createObject(SmbAccount.class);
        if (!json.isNull("connectionName")) {
            obj.setConnectionName(json.getString("connectionName"));
        }
        if (!json.isNull("username")) {
            obj.setUsername(json.getString("username"));
        }
        if (!json.isNull("password")) {
            obj.setPassword(json.getString("password"));
        }
        if (!json.isNull("host")) {
            obj.setHost(json.getString("host"));
        }
        if (!json.isNull("port")) {
            // Read with json.getInt, so the JSON value must be convertible to an int or a
            // JSONException stops the copy partway, after the row already exists.
            obj.setPort(json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder(json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder(json.getString("localFolder"));
        }
        if (!json.isNull("domain")) {
            obj.setDomain(json.getString("domain"));
        }
        if (!json.isNull("timezone")) {
            obj.setTimezone(json.getString("timezone"));
        }
        if (!json.isNull("alwaysAskForCredentials")) {
            obj.setAlwaysAskForCredentials(json.getBoolean("alwaysAskForCredentials"));
        }
        return obj;
    }

    public static SmbAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SmbAccount obj = realm.createObject(SmbAccount.class);
        // The reader must be positioned at the start of a JSON object, and this consumes its
        // opening brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A key is applied only when its value is not null. A null value or an unknown key
            // falls through to skipValue, so {"port":null,"x":1} sets nothing and port keeps its
            // default.
            if (name.equals("connectionName") && reader.peek() != JsonToken.NULL) {
                obj.setConnectionName(reader.nextString());
            } else if (name.equals("username") && reader.peek() != JsonToken.NULL) {
                obj.setUsername(reader.nextString());
            } else if (name.equals("password") && reader.peek() != JsonToken.NULL) {
                obj.setPassword(reader.nextString());
            } else if (name.equals("host") && reader.peek() != JsonToken.NULL) {
                obj.setHost(reader.nextString());
            } else if (name.equals("port") && reader.peek() != JsonToken.NULL) {
                obj.setPort(reader.nextInt());
            } else if (name.equals("remoteFolder") && reader.peek() != JsonToken.NULL) {
                obj.setRemoteFolder(reader.nextString());
            } else if (name.equals("localFolder") && reader.peek() != JsonToken.NULL) {
                obj.setLocalFolder(reader.nextString());
            } else if (name.equals("domain") && reader.peek() != JsonToken.NULL) {
                obj.setDomain(reader.nextString());
            } else if (name.equals("timezone") && reader.peek() != JsonToken.NULL) {
                obj.setTimezone(reader.nextString());
            } else if (name.equals("alwaysAskForCredentials") && reader.peek() != JsonToken.NULL) {
                obj.setAlwaysAskForCredentials(reader.nextBoolean());
            } else {
                // Consumes the whole value, including a nested object or array, so the loop stays
                // aligned on the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader just after this object for the caller.
        reader.endObject();
        return obj;
    }

    public static SmbAccount copyOrUpdate(Realm realm, SmbAccount object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already managed by a realm with the same file path is returned as it is. An
        // unmanaged object has a null realm and is always copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static SmbAccount copy(Realm realm, SmbAccount newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Creates a new row even when one with the same values already exists.
        SmbAccount realmObject = realm.createObject(SmbAccount.class);
        // The source is mapped to its new proxy before any field is copied. The cast relies on
        // createObject returning a RealmObjectProxy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null strings are stored as empty strings, so an account with no domain comes back with
        // getDomain() returning "" instead of null. port and alwaysAskForCredentials are
        // primitives and are copied directly.
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setDomain(newObject.getDomain() != null ? newObject.getDomain() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    static SmbAccount update(Realm realm, SmbAccount realmObject, SmbAccount newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Overwrites every column of realmObject in place with the same null-to-empty-string rule
        // as copy, so an empty field in newObject clears the stored value.
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setDomain(newObject.getDomain() != null ? newObject.getDomain() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    @Override
    public String toString() {
        // When isValid() is false, a placeholder is returned without calling any accessor.
        if (!isValid()) {
            return "Invalid object";
        }
        // Lists every column, the password included, in the form SmbAccount =
        // [{connectionName:Home},{username:bob},...,{alwaysAskForCredentials:false}].
        return "SmbAccount = [" +
                "{connectionName:" + getConnectionName() + "}" +
                "," +
                "{username:" + getUsername() + "}" +
                "," +
                "{password:" + getPassword() + "}" +
                "," +
                "{host:" + getHost() + "}" +
                "," +
                "{port:" + getPort() + "}" +
                "," +
                "{remoteFolder:" + getRemoteFolder() + "}" +
                "," +
                "{localFolder:" + getLocalFolder() + "}" +
                "," +
                "{domain:" + getDomain() + "}" +
                "," +
                "{timezone:" + getTimezone() + "}" +
                "," +
                "{alwaysAskForCredentials:" + isAlwaysAskForCredentials() + "}" +
                "]";
    }

    @Override
    public int hashCode() {
        // The hash comes from the row's location, not its contents, so two proxies over the same
        // row hash alike while two rows with equal values usually do not.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // For path hash p, table-name hash t and row 5 the result is 31*(31*(527+p)+t)+5, with int
        // overflow wrapping silently.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR-ing its high half into its low half; for a
        // row below 2^32, such as 5, the high half is 0 and the index is used as it is.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a plain unmanaged SmbAccount never equals a proxy,
        // even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        SmbAccountRealmProxy aSmbAccount = (SmbAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSmbAccount.realm.getPath();
        // Compares the realm paths in a null-safe way: two null paths count as equal, and one null
        // path never equals a non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSmbAccount.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal only when they point at the same row index of the same table in
        // the same realm file, which matches the inputs hashCode uses.
        if (row.getIndex() != aSmbAccount.row.getIndex()) return false;

        return true;
    }

}
