/*
 * Provides a generic listener and broadcaster pair for java.util EventObject events. Support keeps
 * a lazily created set of listeners and passes each fired event to every one of them.
 * MultiListener is itself a listener that refires what it receives to its own listeners, so
 * broadcasters can be chained.
 */
package com.nortaro.aga.analysis.event;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.concurrent.CopyOnWriteArraySet;

public class GenericEvent {
	
	public interface Listener<E extends EventObject> extends EventListener {
		void handleEvent( E event ) ;
	}
	
	public interface Broadcaster<E extends EventObject, L extends Listener<E>> {
		boolean addListener( L listener ) ;
		boolean removeListener( L listener ) ;
		void fireEvent( E event ) ;
	}
	
	// Composition
	
	public static class Support<E extends EventObject, L extends Listener<E>> implements Broadcaster<E, L> {
		Collection<L> listeners = null ;

		@Override
		public synchronized boolean addListener(L listener) {
			if ( listeners == null ) {
				// The set is created on the first add, inside the lock. A CopyOnWriteArraySet
				// ignores a duplicate, so add returns false for it, and it lets fireEvent iterate
				// without locking while listeners are added.
				listeners = new CopyOnWriteArraySet<L>() ;
			}
		    return listeners.add(listener);
		}
		
		public int getListenerCount() {
			return (listeners != null) ? listeners.size() : 0 ;
		}
		
		@Override
		public void fireEvent(E event) {
			if ( listeners != null ) {
				for ( L listener : listeners ) {
					listener.handleEvent(event);
				}
			}
		}

		@Override
		public boolean removeListener(L listener) {
			return listeners.remove(listener);
		}
		
		@Override
		public void finalize() throws Throwable {
			listeners = null ;
			super.finalize();
		}

	}

	// Inheritance
	
	public static class MultiListener<E extends EventObject, L extends Listener<E>> extends Support<E, L> implements Listener<E> {
		@Override
	    public void handleEvent(E event) {
	    	fireEvent(event) ;
		}
	}

}
