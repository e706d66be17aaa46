// Stand-in for the io.realm library, written for this project: the column types the proxies use.
package io.realm.internal;

public enum ColumnType {
    STRING, INTEGER, BOOLEAN
}
