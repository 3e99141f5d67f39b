package com.soldaren.util;

/** Another name of AsyncExecutor; the work is AsyncExecutor's. */
public class ThreadUtils extends AsyncExecutor {

    public static void runInBackground(Runnable task) {
        execute(task);
    }
}
