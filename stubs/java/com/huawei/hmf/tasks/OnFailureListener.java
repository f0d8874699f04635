// Stand-in for the Huawei HMS Task API (its services are not here): hears why a task failed.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
