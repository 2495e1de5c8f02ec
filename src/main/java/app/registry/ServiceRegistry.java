/*
 * Service built from a ServiceConfig: the constructor rejects a null config with a "null
 * reference" NullPointerException, and instance is a volatile slot shared across threads.
 */
package app.registry;

import config.ServiceConfig;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry implements Service {

    public ServiceRegistry( final ServiceConfig serviceConfig ) {
        Objects.requireNonNull( serviceConfig, "null reference" );
        new ConcurrentHashMap<>();
    }

    public static volatile ServiceRegistry instance;
}
