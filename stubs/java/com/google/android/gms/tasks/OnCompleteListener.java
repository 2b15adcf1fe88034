/*
 * Stand-in for Google Play services' task listener (no Google Play services here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
