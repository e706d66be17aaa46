// Stand-in for the io.realm library, written for this project: marker of the generated proxies.
package io.realm.internal;

public interface RealmObjectProxy {
}
