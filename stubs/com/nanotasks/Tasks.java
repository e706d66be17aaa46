// Stand-in for the nanotasks library, written for this project: runs each BackgroundWork on one
// background thread, in the order given, and hands its result or exception to the Completion on
// the UI thread.
package com.nanotasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Tasks {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Tasks");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Tasks() {
    }

    public static <T> void executeInBackground(final Context context, final BackgroundWork<T> backgroundWork,
            final Completion<T> completion) {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = backgroundWork.doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onSuccess(context, result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onError(context, e);
                        }
                    });
                }
            }
        });
    }
}
