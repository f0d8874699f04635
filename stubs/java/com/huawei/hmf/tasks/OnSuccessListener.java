// Stand-in for the Huawei HMS Task API (its services are not here): hears a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
