/*
 * Supplies one process-wide executor with ten worker threads, created at class load and recreated
 * by getThreadPool if the field is null.
 */
package com.solvefen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ExecutorService service = Executors.newFixedThreadPool(10);

    public static ExecutorService getThreadPool(){
        if(service == null){
            service = Executors.newFixedThreadPool(10);
        }
        return service;
    }
}
