/*
 * Maps each upstream error either to a delay timer, whose emission makes retryWhen resubscribe, or
 * to that error itself once the budget runs out.
 */
package com.melranor.api;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * For retryWhen: resubscribes up to maxRetries times, delayMillis apart, then passes the last
 * error on.
 */
public class RetryFunction implements Function<Flowable<Throwable>, Publisher<?>> {
    private final int maxRetries;
    private final int delayMillis;
    /**
     * Counted per instance and never reset, so one instance shared by several streams spends a
     * single budget.
     */
    private int retryCount;

    public RetryFunction(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> errors) {
        // With maxRetries 2, errors one and two wait delayMillis and then retry; the third is
        // emitted and ends the stream.
        return errors.flatMap(throwable -> ++retryCount <= maxRetries
                ? Flowable.timer(delayMillis, TimeUnit.MILLISECONDS)
                : Flowable.<Long>error(throwable));
    }
}
