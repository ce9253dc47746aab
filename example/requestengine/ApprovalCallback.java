package requestengine;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.workflowservice.api.WorkflowCallback;

/**
 * The Approval category's callback, standing in for the request engine, the calling module that
 * starts approvals and receives their outcome; that module is not part of this project. It prints
 * the outcome and keeps it for whoever waits for it.
 */
public class ApprovalCallback implements WorkflowCallback {

    private static final Map<String, String> OUTCOMES = new HashMap<String, String>();

    @Override
    public void completed(String instanceID, String outcome) {
        System.out.println("Request engine: instance " + instanceID + " completed with outcome " + outcome);
        synchronized (OUTCOMES) {
            OUTCOMES.put(instanceID, outcome);
            OUTCOMES.notifyAll();
        }
    }

    /**
     * Waits up to timeoutMillis for the outcome of the instance; null when none came.
     */
    public static String awaitOutcome(String instanceID, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (OUTCOMES) {
            while (!OUTCOMES.containsKey(instanceID) && System.currentTimeMillis() < end) {
                OUTCOMES.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return OUTCOMES.get(instanceID);
        }
    }
}
