/*
 * Declares an empty interface with no methods.
 */
package app.registry;

public interface Service {
}
