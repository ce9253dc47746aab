/*
 * Stand-in for the failure of the application-server platform query.
 */
package oracle.jrf;

public class PortabilityLayerException extends Exception {

    public PortabilityLayerException(String message) {
        super(message);
    }
}
