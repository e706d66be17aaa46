/*
 * Backs FtpAccount with a database row: every property getter and setter reads or writes a column
 * of the bound row in the "class_FtpAccount" table instead of a plain field. Column positions live
 * in static INDEX_ fields shared by all instances, and only validateTable fills them, so
 * validateTable must run against an open transaction before any accessor is used. initTable
 * creates the thirteen-column table when it is absent. New rows come from
 * createOrUpdateUsingJsonObject, createUsingJsonStream or copy (reached through copyOrUpdate),
 * each of which asks the Realm for a fresh row first and then fills it through the setters. equals
 * and hashCode identify a proxy by Realm path, table name and row index, not by the stored values.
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

import garratro.turboeditor.util.compat.FtpAccount;

public class FtpAccountRealmProxy extends FtpAccount implements RealmObjectProxy {

    /**
     * Field names in the same order initTable adds the columns; validateTable walks this list to
     * resolve each name to its column index, and the list is wrapped unmodifiable because
     * getFieldNames hands out this exact instance.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> field_names = new ArrayList<String>();
        field_names.add("connectionName");
        field_names.add("username");
        field_names.add("password");
        field_names.add("host");
        field_names.add("port");
        field_names.add("remoteFolder");
        field_names.add("localFolder");
        field_names.add("ftpProtocol");
        field_names.add("isPassive");
        field_names.add("charset");
        field_names.add("timezone");
        field_names.add("account");
        field_names.add("alwaysAskForCredentials");
        FIELD_NAMES = Collections.unmodifiableList(field_names);
    }

    /**
     * Column positions shared by every proxy; they stay at Java's default 0 until validateTable
     * assigns them, so an accessor called earlier would read or write column 0 whatever its
     * property.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_USERNAME;
    private static long INDEX_PASSWORD;
    private static long INDEX_HOST;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_FTPPROTOCOL;
    private static long INDEX_ISPASSIVE;
    private static long INDEX_CHARSET;
    private static long INDEX_TIMEZONE;
    private static long INDEX_ACCOUNT;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;
    /**
     * Name-to-index map built by validateTable; getColumnIndices returns null until validateTable
     * has run at least once.
     */
    private static Map<String, Long> columnIndices = null;

    @Override
    public String getConnectionName() {
        // Each accessor checks the owning Realm first and only then touches the row at the cached
        // index; the realm and row fields are inherited, not declared here.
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
        // The column holds a 64-bit value and the cast keeps only the low 32 bits, so a stored
        // 4294967297 reads back as 1; values written through setPort always fit.
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public void setPort(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so any port written here reads back unchanged.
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
    public int getFtpProtocol() {
        realm.checkIfValid();
        // Same narrowing as getPort: the 64-bit column is cast down, so only values in int range
        // survive a round trip unchanged.
        return (int) row.getLong(INDEX_FTPPROTOCOL);
    }

    @Override
    public void setFtpProtocol(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FTPPROTOCOL, value);
    }

    /**
     * Reads the "isPassive" column; the matching setter is named setPassive, and the JSON loaders
     * below call that setter for the "isPassive" key.
     */
    @Override
    public boolean isPassive() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ISPASSIVE);
    }

    @Override
    public void setPassive(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISPASSIVE, value);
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
    public String getAccount() {
        realm.checkIfValid();
        return row.getString(INDEX_ACCOUNT);
    }

    @Override
    public void setAccount(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ACCOUNT, value);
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
     * Creates and lays out the table only when it does not yet exist; an existing table is
     * returned as is without any column checks, which are left to validateTable. In a fresh table
     * the columns get indices 0 to 12 in the order added here.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FtpAccount")) {
            Table table = transaction.getTable("class_FtpAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.INTEGER, "ftpProtocol");
            table.addColumn(ColumnType.BOOLEAN, "isPassive");
            table.addColumn(ColumnType.STRING, "charset");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.STRING, "account");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_FtpAccount");
    }

    /**
     * Rejects a stored schema that does not match this class, checking in order: the table exists,
     * it has exactly 13 columns, every name in FIELD_NAMES is present, and each column has the
     * expected type. Any failure throws RealmMigrationNeededException carrying the file path.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FtpAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FtpAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FtpAccount");
        // The count must be exact, so a table with all 13 expected columns plus one more still
        // fails here.
        if (table.getColumnCount() != 13) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // The count check above ensures indices 0 to 12 all exist; the map keyed by column name is
        // what the type checks further down consult.
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A new map is assigned before the lookups, so if a name is missing the exception leaves
        // the static field holding only the names resolved before it.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex yields -1 for a name the table lacks; with 13 columns counted, this
            // catches a renamed column, for example "port" stored as "portNumber".
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FtpAccount");
            }
            columnIndices.put(fieldName, index);
        }

        // Reached only after every name resolved above, so none of these indices is -1 and each
        // accessor targets the column its name implies.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_FTPPROTOCOL = table.getColumnIndex("ftpProtocol");
        INDEX_ISPASSIVE = table.getColumnIndex("isPassive");
        INDEX_CHARSET = table.getColumnIndex("charset");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ACCOUNT = table.getColumnIndex("account");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");

        // Each column must carry the type initTable gives it: STRING for the text fields, INTEGER
        // for port and ftpProtocol, BOOLEAN for isPassive and alwaysAskForCredentials. For
        // example, a "port" column stored as STRING throws the "Invalid type 'int'" error.
        if (!columnTypes.containsKey("connectionName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'connectionName'");
        } else if (columnTypes.get("connectionName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'connectionName'");
        }
        if (!columnTypes.containsKey("username")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'username'");
        } else if (columnTypes.get("username") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'username'");
        }
        if (!columnTypes.containsKey("password")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'password'");
        } else if (columnTypes.get("password") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'password'");
        }
        if (!columnTypes.containsKey("host")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'host'");
        } else if (columnTypes.get("host") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'host'");
        }
        if (!columnTypes.containsKey("port")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'port'");
        } else if (columnTypes.get("port") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'port'");
        }
        if (!columnTypes.containsKey("remoteFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'remoteFolder'");
        } else if (columnTypes.get("remoteFolder") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'remoteFolder'");
        }
        if (!columnTypes.containsKey("localFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'localFolder'");
        } else if (columnTypes.get("localFolder") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'localFolder'");
        }
        if (!columnTypes.containsKey("ftpProtocol")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ftpProtocol'");
        } else if (columnTypes.get("ftpProtocol") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ftpProtocol'");
        }
        if (!columnTypes.containsKey("isPassive")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isPassive'");
        } else if (columnTypes.get("isPassive") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isPassive'");
        }
        if (!columnTypes.containsKey("charset")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'charset'");
        } else if (columnTypes.get("charset") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'charset'");
        }
        if (!columnTypes.containsKey("timezone")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timezone'");
        } else if (columnTypes.get("timezone") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'timezone'");
        }
        if (!columnTypes.containsKey("account")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'account'");
        } else if (columnTypes.get("account") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'account'");
        }
        if (!columnTypes.containsKey("alwaysAskForCredentials")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alwaysAskForCredentials'");
        } else if (columnTypes.get("alwaysAskForCredentials") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'alwaysAskForCredentials'");
        }
    }

    /**
     * Must match the literal used in initTable and validateTable, since all three refer to the
     * same table.
     */
    public static String getTableName() {
        return "class_FtpAccount";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the shared map itself, not a copy, and null before validateTable has run.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Always adds a new row, then sets only the properties the JSON supplies; keys it skips keep
     * whatever value the new row starts with. org.json's getInt also accepts a numeric string such
     * as "21", and getBoolean accepts "true" or "false" as strings; any other value throws
     * JSONException, leaving the row already created with only the properties set before the bad
     * key.
     */
    public static FtpAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        FtpAccount obj = realm.createObject(FtpAccount.class);
        // Missing and null keys are both skipped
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
            obj.setPort(json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder(json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder(json.getString("localFolder"));
        }
        if (!json.isNull("ftpProtocol")) {
            obj.setFtpProtocol(json.getInt("ftpProtocol"));
        }
        if (!json.isNull("isPassive")) {
            obj.setPassive(json.getBoolean("isPassive"));
        }
        if (!json.isNull("charset")) {
            obj.setCharset(json.getString("charset"));
        }
        if (!json.isNull("timezone")) {
            obj.setTimezone(json.getString("timezone"));
        }
        if (!json.isNull("account")) {
            obj.setAccount(json.getString("account"));
        }
        if (!json.isNull("alwaysAskForCredentials")) {
            obj.setAlwaysAskForCredentials(json.getBoolean("alwaysAskForCredentials"));
        }
        return obj;
    }

    /**
     * Expects the reader positioned just before a JSON object and consumes it completely,
     * including the closing brace, so the caller can keep reading after it. The row is created
     * before parsing begins.
     */
    public static FtpAccount createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        FtpAccount obj = realm.createObject(FtpAccount.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Null values and unknown names are skipped
            if (name.equals("connectionName") && reader.peek() != JsonToken.NULL) {
                obj.setConnectionName(reader.nextString());
            } else if (name.equals("username") && reader.peek() != JsonToken.NULL) {
                obj.setUsername(reader.nextString());
            } else if (name.equals("password") && reader.peek() != JsonToken.NULL) {
                obj.setPassword(reader.nextString());
            } else if (name.equals("host") && reader.peek() != JsonToken.NULL) {
                obj.setHost(reader.nextString());
            } else if (name.equals("port") && reader.peek() != JsonToken.NULL) {
                // JsonReader.nextInt also parses a quoted number such as "21", but throws
                // NumberFormatException for a value like 21.5 that is not an exact int.
                obj.setPort(reader.nextInt());
            } else if (name.equals("remoteFolder") && reader.peek() != JsonToken.NULL) {
                obj.setRemoteFolder(reader.nextString());
            } else if (name.equals("localFolder") && reader.peek() != JsonToken.NULL) {
                obj.setLocalFolder(reader.nextString());
            } else if (name.equals("ftpProtocol") && reader.peek() != JsonToken.NULL) {
                obj.setFtpProtocol(reader.nextInt());
            } else if (name.equals("isPassive") && reader.peek() != JsonToken.NULL) {
                obj.setPassive(reader.nextBoolean());
            } else if (name.equals("charset") && reader.peek() != JsonToken.NULL) {
                obj.setCharset(reader.nextString());
            } else if (name.equals("timezone") && reader.peek() != JsonToken.NULL) {
                obj.setTimezone(reader.nextString());
            } else if (name.equals("account") && reader.peek() != JsonToken.NULL) {
                obj.setAccount(reader.nextString());
            } else if (name.equals("alwaysAskForCredentials") && reader.peek() != JsonToken.NULL) {
                obj.setAlwaysAskForCredentials(reader.nextBoolean());
            } else {
                // Without skipping, an unknown key's value, including a nested object or array,
                // would be left unread and the next nextName call would fail.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already stored in a Realm at the same file path is returned untouched; an
     * unmanaged object (realm is null) or one from a different file is copied into a new row. The
     * update flag and cache are only passed on to copy.
     */
    public static FtpAccount copyOrUpdate(Realm realm, FtpAccount object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }

        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and copies every property from newObject into it, turning each null string
     * into an empty string. Primitive fields are copied as they are, so a source port of 0 stays
     * 0.
     */
    public static FtpAccount copy(Realm realm, FtpAccount newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        FtpAccount realmObject = realm.createObject(FtpAccount.class);
        // The source object is recorded against its new row before the fields are filled, so cache
        // ends up mapping each copied source object to its stored counterpart.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // The null-to-empty rule means a row filled by copy never receives a null string from
        // here; for example, a null host becomes "".
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setFtpProtocol(newObject.getFtpProtocol());
        realmObject.setPassive(newObject.isPassive());
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAccount(newObject.getAccount() != null ? newObject.getAccount() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Overwrites every column of an already stored object with newObject's values, using the same
     * null-to-empty-string rule as copy; no new row is created and cache is not changed.
     */
    static FtpAccount update(Realm realm, FtpAccount realmObject, FtpAccount newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setFtpProtocol(newObject.getFtpProtocol());
        realmObject.setPassive(newObject.isPassive());
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAccount(newObject.getAccount() != null ? newObject.getAccount() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first so an invalid object is never asked for row data; the accessors below
        // would otherwise call checkIfValid on each read.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces "FtpAccount = [{connectionName:a},{username:b},...]" with every column's value
        // written exactly as stored, including null strings shown as "null".
        StringBuilder stringBuilder = new StringBuilder("FtpAccount = [");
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
        stringBuilder.append("{ftpProtocol:");
        stringBuilder.append(getFtpProtocol());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isPassive:");
        stringBuilder.append(isPassive());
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
        stringBuilder.append("{account:");
        stringBuilder.append(getAccount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alwaysAskForCredentials:");
        stringBuilder.append(isAlwaysAskForCredentials());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Combines the same three values equals compares, so two proxies that are equal always
        // share a hash code.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the high 32 bits of the row index into the low ones; row 5 contributes 5, while
        // row 4294967296 gives 4294967297, which the cast turns into 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass must match exactly, so a plain FtpAccount instance never equals a proxy even if
        // all its property values match.
        if (o == null || getClass() != o.getClass()) return false;

        FtpAccountRealmProxy aFtpAccount = (FtpAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFtpAccount.realm.getPath();
        // Path, table name and row index together locate one row; two proxies fetched separately
        // for the same row compare equal, while proxies for rows holding identical values do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFtpAccount.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aFtpAccount.row.getIndex()) return false;

        return true;
    }

}
