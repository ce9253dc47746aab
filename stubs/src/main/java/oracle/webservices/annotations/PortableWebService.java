/*
 * Stand-in for the host's web-service annotation that publishes a class as a web service.
 */
package oracle.webservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PortableWebService {

    String name() default "";

    String serviceName() default "";
}
