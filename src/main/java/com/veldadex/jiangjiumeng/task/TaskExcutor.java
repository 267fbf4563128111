/*
 * Runs tasks on one shared cached pool that reuses idle threads and adds new ones when all are
 * busy.
 */
package com.veldadex.jiangjiumeng.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExcutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void executeOnAsyncThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
