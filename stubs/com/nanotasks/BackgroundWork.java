// Stand-in for the nanotasks library, written for this project: work run off the UI thread.
package com.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
