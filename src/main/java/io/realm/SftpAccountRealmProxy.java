/*
 * Maps the SftpAccount model onto a Realm table named class_SftpAccount, with one column per field
 * and thirteen columns in all. initTable creates the table when it is absent. validateTable checks
 * an existing table's column count, names and types, and fills the static column indices that
 * every accessor reads, so it has to run before any getter or setter is used. Each overridden
 * getter and setter checks the realm and then reads or writes the current row at the matching
 * index. Static factories build stored rows from a JSONObject, a streaming JsonReader or another
 * SftpAccount, while equality and hashing identify an object by realm path, table name and row
 * index.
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

import garratro.turboeditor.util.compat.SftpAccount;

/**
 * Subclasses the model so that code typed as SftpAccount reads and writes Realm storage through
 * the overridden accessors. copy casts the result of realm.createObject to RealmObjectProxy, so
 * that call is expected to hand back instances of this class.
 */
public class SftpAccountRealmProxy extends SftpAccount
    implements RealmObjectProxy {

    /**
     * Column names in the exact order initTable adds them. validateTable walks this list to look
     * up every column index, and getFieldNames hands out this same instance.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("connectionName");
        fieldNames.add("username");
        fieldNames.add("password");
        fieldNames.add("host");
        fieldNames.add("port");
        fieldNames.add("remoteFolder");
        fieldNames.add("localFolder");
        fieldNames.add("privateKeyPath");
        fieldNames.add("usePassphrase");
        fieldNames.add("passphrase");
        fieldNames.add("charset");
        fieldNames.add("timezone");
        fieldNames.add("alwaysAskForCredentials");
        // Wrapped as unmodifiable so a caller of getFieldNames cannot add or remove names; add()
        // on it throws UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column positions used by the accessors. They keep the default 0 until validateTable assigns
     * them, so an accessor called earlier would hit column 0 for every field. Being static, they
     * are shared by all instances and are overwritten each time validateTable runs.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_USERNAME;
    private static long INDEX_PASSWORD;
    private static long INDEX_HOST;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_PRIVATEKEYPATH;
    private static long INDEX_USEPASSPHRASE;
    private static long INDEX_PASSPHRASE;
    private static long INDEX_CHARSET;
    private static long INDEX_TIMEZONE;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;

    /**
     * Maps each field name to its column index and is replaced with a new map on each
     * validateTable call. It stays null until validateTable first reaches its lookup loop. If that
     * loop throws partway, the map holds only the names found before the failure.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Every accessor follows the same two steps. It calls realm.checkIfValid() before touching
     * storage, then does a typed read or write on row at the index that validateTable stored.
     * Nothing is cached in the Java object, so each call goes to the row.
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

    /**
     * Port sits in an INTEGER column as a long and is narrowed here, so a stored value outside int
     * range wraps. For example, 4294967318 (2^32 + 22) comes back as 22. setPort widens back to
     * long without loss.
     */
    @Override
    public int getPort() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public void setPort(int value) {
        realm.checkIfValid();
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
    public String getPrivateKeyPath() {
        realm.checkIfValid();
        return row.getString(INDEX_PRIVATEKEYPATH);
    }

    @Override
    public void setPrivateKeyPath(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PRIVATEKEYPATH, value);
    }

    /**
     * The two flags use BOOLEAN columns through getBoolean/setBoolean, and their getters are named
     * isX rather than getX.
     */
    @Override
    public boolean isUsePassphrase() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_USEPASSPHRASE);
    }

    @Override
    public void setUsePassphrase(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_USEPASSPHRASE, value);
    }

    @Override
    public String getPassphrase() {
        realm.checkIfValid();
        return row.getString(INDEX_PASSPHRASE);
    }

    @Override
    public void setPassphrase(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSPHRASE, value);
    }

    @Override
    public String getCharset() {
        realm.checkIfValid();
        return row.getString(INDEX_CHARSET);
    }

    @Override
    public void setCharset(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CHARSET, value);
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

    /**
     * When hasTable is false, the table returned by getTable is treated as new and empty, and
     * thirteen columns are added in FIELD_NAMES order with matching types. An existing table is
     * returned as is, with no columns added or checked; checking it is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_SftpAccount")) {
            Table table = transaction.getTable("class_SftpAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.STRING, "privateKeyPath");
            table.addColumn(ColumnType.BOOLEAN, "usePassphrase");
            table.addColumn(ColumnType.STRING, "passphrase");
            table.addColumn(ColumnType.STRING, "charset");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_SftpAccount");
    }

    /**
     * Throws RealmMigrationNeededException, carrying the realm file path, at the first mismatch
     * between the stored table and this model. Once it returns, the static indices and
     * columnIndices are ready for the accessors. Checks run in a fixed order: table presence,
     * column count, name lookup, then per-field type.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_SftpAccount")) {
            Table table = transaction.getTable("class_SftpAccount");
            // The count check comes first so the loop below reads exactly columns 0 to 12. For
            // example, a table with 14 columns fails here with "expected 13 but was 14". A table
            // with 12 also fails here, before getColumnName is asked for an index that isn't
            // there.
            if (table.getColumnCount() != 13) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + table.getColumnCount());
            }
            // Maps each column name to its stored type for the type checks further down. Because
            // it is keyed by name, those checks don't depend on column order.
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 13; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            SftpAccountRealmProxy.columnIndices = new HashMap<String, Long>();
            // getColumnIndex returning -1 means the column is absent. A renamed column therefore
            // fails here even when the count is still 13.
            for(String fieldName : getFieldNames()) {
                long index = table.getColumnIndex(fieldName);
                if (index == -1) {
                    throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type SftpAccount");
                }
                SftpAccountRealmProxy.columnIndices.put(fieldName, index);
            }

            // Repeats the lookups into the static fields the accessors read. This point is reached
            // only after every name was found above, so none of these can hold -1.
            INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
            INDEX_USERNAME = table.getColumnIndex("username");
            INDEX_PASSWORD = table.getColumnIndex("password");
            INDEX_HOST = table.getColumnIndex("host");
            INDEX_PORT = table.getColumnIndex("port");
            INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
            INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
            INDEX_PRIVATEKEYPATH = table.getColumnIndex("privateKeyPath");
            INDEX_USEPASSPHRASE = table.getColumnIndex("usePassphrase");
            INDEX_PASSPHRASE = table.getColumnIndex("passphrase");
            INDEX_CHARSET = table.getColumnIndex("charset");
            INDEX_TIMEZONE = table.getColumnIndex("timezone");
            INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");

            // One pair of checks per field: presence in columnTypes, then the exact ColumnType.
            // That is STRING for text, INTEGER for port and BOOLEAN for the two flags. A column
            // with the right name but, for example, INTEGER where STRING is expected throws
            // "Invalid type", naming the Java type the model declares.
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
            if (!columnTypes.containsKey("privateKeyPath")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'privateKeyPath'");
            }
            if (columnTypes.get("privateKeyPath") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'privateKeyPath'");
            }
            if (!columnTypes.containsKey("usePassphrase")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'usePassphrase'");
            }
            if (columnTypes.get("usePassphrase") != ColumnType.BOOLEAN) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'usePassphrase'");
            }
            if (!columnTypes.containsKey("passphrase")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'passphrase'");
            }
            if (columnTypes.get("passphrase") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'passphrase'");
            }
            if (!columnTypes.containsKey("charset")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'charset'");
            }
            if (columnTypes.get("charset") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'charset'");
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
        } else {
            // A realm without the table fails here rather than having it created; creating it is
            // initTable's job.
            throw new RealmMigrationNeededException(transaction.getPath(), "The SftpAccount class is missing from the schema for this Realm.");
        }
    }

    /**
     * Same literal that initTable and validateTable pass to the transaction.
     */
    public static String getTableName() {
        return "class_SftpAccount";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the static map itself, or null before validateTable has run. Because validateTable
     * assigns a new map each time, a caller holding an older reference keeps the older map.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Inserts a new row through realm.createObject, then copies each field present in json.
     * JSONObject.isNull is true both for a missing key and for an explicit JSON null, so in either
     * case that column keeps its fresh-row value. A present value of the wrong kind makes
     * getString, getInt or getBoolean throw JSONException after the row already exists.
     */
    public static SftpAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        SftpAccount obj = realm.createObject(SftpAccount.class);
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
            // getInt narrows a JSON number to int, so 22.9 is stored as 22.
            obj.setPort(json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder(json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder(json.getString("localFolder"));
        }
        if (!json.isNull("privateKeyPath")) {
            obj.setPrivateKeyPath(json.getString("privateKeyPath"));
        }
        if (!json.isNull("usePassphrase")) {
            obj.setUsePassphrase(json.getBoolean("usePassphrase"));
        }
        if (!json.isNull("passphrase")) {
            obj.setPassphrase(json.getString("passphrase"));
        }
        if (!json.isNull("charset")) {
            obj.setCharset(json.getString("charset"));
        }
        if (!json.isNull("timezone")) {
            obj.setTimezone(json.getString("timezone"));
        }
        if (!json.isNull("alwaysAskForCredentials")) {
            obj.setAlwaysAskForCredentials(json.getBoolean("alwaysAskForCredentials"));
        }
        return obj;
    }

    /**
     * Reads exactly one JSON object from reader, from its opening to its closing brace, into a new
     * row. Keys may come in any order. A repeated key calls its setter again, so the last
     * occurrence wins. On a malformed or mistyped value the reader throws, and the partly filled
     * row remains.
     */
    public static SftpAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SftpAccount obj = realm.createObject(SftpAccount.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Each branch also requires a non-null token. So {"host": null} falls through to
            // skipValue, and the host column keeps its fresh-row value.
            if (name.equals("connectionName") && reader.peek() != JsonToken.NULL) {
                obj.setConnectionName(reader.nextString());
            } else if (name.equals("username") && reader.peek() != JsonToken.NULL) {
                obj.setUsername(reader.nextString());
            } else if (name.equals("password") && reader.peek() != JsonToken.NULL) {
                obj.setPassword(reader.nextString());
            } else if (name.equals("host") && reader.peek() != JsonToken.NULL) {
                obj.setHost(reader.nextString());
            } else if (name.equals("port") && reader.peek() != JsonToken.NULL) {
                // nextInt fails for a number that can't be represented exactly as an int, such as
                // 22.5, whereas the JSONObject path truncates it.
                obj.setPort(reader.nextInt());
            } else if (name.equals("remoteFolder") && reader.peek() != JsonToken.NULL) {
                obj.setRemoteFolder(reader.nextString());
            } else if (name.equals("localFolder") && reader.peek() != JsonToken.NULL) {
                obj.setLocalFolder(reader.nextString());
            } else if (name.equals("privateKeyPath") && reader.peek() != JsonToken.NULL) {
                obj.setPrivateKeyPath(reader.nextString());
            } else if (name.equals("usePassphrase") && reader.peek() != JsonToken.NULL) {
                obj.setUsePassphrase(reader.nextBoolean());
            } else if (name.equals("passphrase") && reader.peek() != JsonToken.NULL) {
                obj.setPassphrase(reader.nextString());
            } else if (name.equals("charset") && reader.peek() != JsonToken.NULL) {
                obj.setCharset(reader.nextString());
            } else if (name.equals("timezone") && reader.peek() != JsonToken.NULL) {
                obj.setTimezone(reader.nextString());
            } else if (name.equals("alwaysAskForCredentials") && reader.peek() != JsonToken.NULL) {
                obj.setAlwaysAskForCredentials(reader.nextBoolean());
            } else {
                // unknown fields and null values are skipped
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving reader positioned just after this object for any
        // caller that reads further.
        reader.endObject();
        return obj;
    }

    /**
     * Returns object itself when its realm has the same file path as realm, comparing paths rather
     * than Realm instances. Anything else is copied into realm as a new row, including an object
     * whose realm field is null. For example, an SftpAccount built with new and never stored has
     * realm null, so the first condition is false and copy runs.
     */
    public static SftpAccount copyOrUpdate(Realm realm, SftpAccount object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row and registers it in cache under the source object before any field is
     * copied. Null strings are stored as the empty string, so a source with a null passphrase
     * reads back "" from the copy. Port and the two flags are copied unchanged.
     */
    public static SftpAccount copy(Realm realm, SftpAccount newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        SftpAccount realmObject = realm.createObject(SftpAccount.class);
        // Recording the pair lets the caller find the stored counterpart of newObject through
        // cache.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setPrivateKeyPath(newObject.getPrivateKeyPath() != null ? newObject.getPrivateKeyPath() : "");
        realmObject.setUsePassphrase(newObject.isUsePassphrase());
        realmObject.setPassphrase(newObject.getPassphrase() != null ? newObject.getPassphrase() : "");
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Overwrites every column of the existing realmObject with newObject's values, using the same
     * null-to-empty rule as copy. It creates no row and returns realmObject itself.
     */
    static SftpAccount update(Realm realm, SftpAccount realmObject, SftpAccount newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setPrivateKeyPath(newObject.getPrivateKeyPath() != null ? newObject.getPrivateKeyPath() : "");
        realmObject.setUsePassphrase(newObject.isUsePassphrase());
        realmObject.setPassphrase(newObject.getPassphrase() != null ? newObject.getPassphrase() : "");
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Lists every field in FIELD_NAMES order as {name:value} groups separated by commas, for
     * example SftpAccount = [{connectionName:home},{username:user1},...], and null strings print
     * as null. An object whose isValid() is false gets the fixed text instead, before any getter
     * runs.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SftpAccount = [");
        stringBuilder.append("{connectionName:");
        stringBuilder.append(getConnectionName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        stringBuilder.append(getUsername());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{password:");
        stringBuilder.append(getPassword());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{host:");
        stringBuilder.append(getHost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{port:");
        stringBuilder.append(getPort());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteFolder:");
        stringBuilder.append(getRemoteFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localFolder:");
        stringBuilder.append(getLocalFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{privateKeyPath:");
        stringBuilder.append(getPrivateKeyPath());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{usePassphrase:");
        stringBuilder.append(isUsePassphrase());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{passphrase:");
        stringBuilder.append(getPassphrase());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{charset:");
        stringBuilder.append(getCharset());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timezone:");
        stringBuilder.append(getTimezone());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alwaysAskForCredentials:");
        stringBuilder.append(isAlwaysAskForCredentials());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the same three values that equals compares (realm path, table name and row
     * index), so equal proxies hash alike. The row index is folded into 32 bits by XOR of its
     * halves. Index 5 contributes 5, while 4294967297 (2^32 + 1) becomes 4294967296 before the int
     * cast, which keeps only 0.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row, meaning the same realm path, table
     * name and row index, even if they are different Java instances. getClass() must match
     * exactly, so a proxy never equals a plain SftpAccount with identical field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SftpAccountRealmProxy aSftpAccount = (SftpAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSftpAccount.realm.getPath();
        // Two null paths count as equal; one null and one non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSftpAccount.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aSftpAccount.row.getIndex()) return false;

        return true;
    }

}
