/*
 * Starts tasks on another thread through CompletableFuture while carrying the caller's trace id
 * along with them. Each method reads the trace id from ThreadLocalHolder on the calling thread and
 * captures it in a final local. The wrapped task then installs it on the worker thread before
 * running the caller's supplier or runnable. Variants without an executor run on
 * CompletableFuture's default async pool, and the others run on the given executor. The class
 * declares only static factory methods.
 */
package com.eldero.common.concurrent;

import com.eldero.common.util.log.ThreadLocalHolder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * 异步执行任务，并把当前线程的traceId传递到异步线程中
 */
@Deprecated
public class CompletableFutureHandler<T> extends CompletableFuture<T> {

    /**
     * 调用异步线程（有返回值）
     *
     * @param supplier 用法：()->{do thing}
     * @return CompletableFuture
     */
    public static <U> CompletableFuture<U> supplyAsyncWithTrace(Supplier<U> supplier) {
        // Read here, on the submitting thread, because thread-local state belongs to each thread
        // and the worker thread would not see this value.
        final String traceId = ThreadLocalHolder.getTraceId();
        return CompletableFuture.supplyAsync(() -> {
            // Installed before the user task runs so that its log lines carry the same trace id as
            // the caller's.
            ThreadLocalHolder.createTraceId(traceId);
            return supplier.get();
        });
    }
    /**
     * 调用异步线程（有返回值）,指定线程池
     *
     * @param supplier 用法：()->{do thing}
     * @param executor 线程池
     * @return CompletableFuture
     */
    public static <U> CompletableFuture<U> supplyAsyncWithTrace(Supplier<U> supplier, Executor executor) {
        final String traceId = ThreadLocalHolder.getTraceId();
        return CompletableFuture.supplyAsync(new Supplier<U>() {
            @Override
            public U get() {
                ThreadLocalHolder.createTraceId(traceId);
                return supplier.get();
            }
        }, executor);
    }

    /**
     * 调用异步线程（无返回值）
     *
     * @param runnable 用法：()->{do thing}
     * @return CompletableFuture
     */
    public static CompletableFuture<Void> runAsyncWithTrace(Runnable runnable) {
        final String traceId = ThreadLocalHolder.getTraceId();
        return CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                ThreadLocalHolder.createTraceId(traceId);
                runnable.run();
            }
        });
    }
    /**
     * 调用异步线程（无返回值）,指定线程池
     *
     * @param runnable 用法：()->{do thing}
     * @param executor 线程池
     * @return CompletableFuture
     */
    public static CompletableFuture<Void> runAsyncWithTrace(Runnable runnable, Executor executor) {
        final String traceId = ThreadLocalHolder.getTraceId();
        return CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                ThreadLocalHolder.createTraceId(traceId);
                runnable.run();
            }
        }, executor);
    }
}
