/*
 * Poll task posted on the overlay's handler; each run calls queryOrder again with the same order
 * id.
 */
package com.lz.localgamefylxl.view;

public class QueryRetryRunnable implements Runnable {
    public final PayResultRunnable resultRunnable;

    public QueryRetryRunnable(PayResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    @Override
    public void run() {
        PayTaskRunnable task = resultRunnable.task;
        task.callback.owner.queryOrder(task.orderId);
    }
}
