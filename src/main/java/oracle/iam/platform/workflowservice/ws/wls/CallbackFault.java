/*
 * Checked exception holding only a message, which its WebFault annotation publishes as a SOAP
 * fault.
 */
package oracle.iam.platform.workflowservice.ws.wls;

import javax.xml.ws.WebFault;

@WebFault(name = "Callback Error ", targetNamespace = "http://oracle.iam.com/callbackfault")
public class CallbackFault extends Exception {
    public CallbackFault(String message) {
        super(message);
    }
}
