/*
 * Single shared listener, reached through INSTANCE, whose onEvent rejects a null event with a
 * NullPointerException.
 */
package app.registry;

import events.Event;
import events.EventListener;

import java.util.Objects;

public final class EventDispatcher implements EventListener {

    @Override
    public final void onEvent( Event event ) {
        Objects.requireNonNull( event );
        throw null;
    }

    public static final EventDispatcher INSTANCE = new EventDispatcher();
}
