/*
 * Starts async tasks with CompletableFuture.supplyAsync or runAsync so that each task carries the
 * caller's trace id. Every method reads the id from ThreadLocalHolder on the submitting thread and
 * captures it in the task. The worker thread then installs it through createTraceId before running
 * the user code, so logging inside the task sees the caller's id. Without an executor argument,
 * the tasks run on CompletableFuture's default async pool.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.ThreadLocalHolder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * 线程traceId一致问题
 * 例如 使用CompletableFuture.supplyAsync()会导致无法获取到主线程中相同traceId
 * 目前思路
 * 由于 ThreadLocalHolder 记录的 traceInfo 底层使用ThreadLocal 如果需要在其余异步线程中获取主线程使用的 traceInfo 则需要通过额外方式将主线程的
 * traceInfo取出，在其余异步线程中恢复
 */
public class CompletableFutureHandler<T> extends CompletableFuture<T>{

    public static <U> CompletableFuture<U> supplyAsyncWithTrace(Supplier<U> supplier){
        // The id must be read here, on the caller's thread; read inside the lambda, it would come
        // from the worker thread's ThreadLocal instead.
        final String traceId = ThreadLocalHolder.getTraceId();
        return CompletableFuture.supplyAsync(()->{
            // The id is set before the supplier runs, so that code inside the supplier already
            // sees it.
            ThreadLocalHolder.createTraceId(traceId);
            return supplier.get();
        });
    }
    public static <U> CompletableFuture<U> supplyAsyncWithTrace(Supplier<U> supplier,Executor executor){
        final String traceId = ThreadLocalHolder.getTraceId();
       return CompletableFuture.supplyAsync(new Supplier<U>() {
            public U get() {
                ThreadLocalHolder.createTraceId(traceId);
                return supplier.get();
            }
        },executor);
    }


    public static  CompletableFuture<Void> runAsyncWithTrace(Runnable runnable){
        final String traceId = ThreadLocalHolder.getTraceId();
        return CompletableFuture.runAsync(new Runnable() {
            public void run(){
                ThreadLocalHolder.createTraceId(traceId);
                runnable.run();
            }
        });
    }

    public static  CompletableFuture<Void> runAsyncWithTrace(Runnable runnable,Executor executor){
        final String traceId = ThreadLocalHolder.getTraceId();
        return CompletableFuture.runAsync(new Runnable() {
            public void run(){
                ThreadLocalHolder.createTraceId(traceId);
                runnable.run();
            }
        },executor);
    }


}
