package com.soldaren.util;

/** Another name of AsyncExecutor; the work is AsyncExecutor's. */
public class BackgroundTask extends AsyncExecutor {
}
