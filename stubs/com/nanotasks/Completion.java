// Stand-in for the nanotasks library, written for this project: the outcome of a BackgroundWork,
// delivered on the UI thread.
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
