/*
 * Exposes the workflow callback as a SOAP operation under a message-protection security policy and
 * forwards each call to a CallbackServiceImpl. Both checked exceptions it can raise are handled
 * the same way: the stack trace is printed, then the exception's toString becomes the
 * CallbackFault message.
 */
package oracle.iam.platform.workflowservice.ws.wls;

import java.rmi.RemoteException;

import javax.jws.WebMethod;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;

import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.ws.CallbackServiceImpl;
import oracle.webservices.annotations.PortableWebService;
import oracle.webservices.annotations.SecurityPolicy;

@PortableWebService(name = "CallbackService", serviceName = "CallbackService")
@SecurityPolicy(value = "oracle/wss11_saml_or_username_token_with_message_protection_service_policy")
public class CallbackService {
    /**
     * Built with the endpoint, so CallbackServiceImpl's session and workflow service lookups run
     * when this endpoint is constructed.
     */
    private oracle.iam.platform.workflowservice.ws.CallbackService service = new CallbackServiceImpl();

    @WebMethod
    @Action(input = "http://oracle/iam/platform/workflowservice/ws/wls/callback",
            fault =
            @FaultAction(value = "http://oracle/iam/platform/workflowservice/ws/wls/Fault/InstanceNotFound",
                         className = CallbackFault.class), output =
            "http://oracle/iam/platform/workflowservice/ws/wls/callbackResponse")
    public void callback(String instanceID, String outcome) throws CallbackFault {
        try {
            // Missing instance, definition or category, or an uncreatable callback class, arrives
            // here as IAMWorkflowException.
            this.service.callback(instanceID, outcome);
        } catch (RemoteException exception) {
            exception.printStackTrace();
            throw new CallbackFault(exception.toString());
        } catch (IAMWorkflowException exception) {
            exception.printStackTrace();
            throw new CallbackFault(exception.toString());
        }
    }
}
