/*
 * Stand-in for Google Play services' Task (no Google Play services here): always a completed
 * task, holding a result or the exception it failed with.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	private Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result, null);
	}

	public static <T> Task<T> forException(Exception exception) {
		return new Task<T>(null, exception);
	}

	/** The task is complete, so the listener runs at once. */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
		if (exception != null) {
			if (exceptionType.isInstance(exception)) {
				throw exceptionType.cast(exception);
			}
			// Google Play services throws RuntimeExecutionException here; this stub throws
			// IllegalStateException.
			throw new IllegalStateException(exception);
		}
		return result;
	}
}
