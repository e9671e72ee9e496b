/*
 * One deferred action that CallbackQueue runs on flush.
 */
package com.cyvatix.mergeSdk.merge.g;

public interface CallbackTask {

    void execute();
}
