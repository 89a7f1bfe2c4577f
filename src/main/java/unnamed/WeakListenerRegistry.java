package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks weakly referenced listeners for particular targets and dispatches event notifications to those listeners.
 * 
 */
public class WeakListenerRegistry implements BusListener
{
	private final Map listenersByKey = new HashMap();
	private final ReferenceQueue staleKeys = new ReferenceQueue();
	
	@Override
	public boolean handle(BusEvent event)
	{
		// Lookups always use a WeakKey, whose hash and equals follow the referent. A plain target
		// and a WeakReference to the same object therefore find the same entry.
		Object target = wrapKey(event.getValue());
		
		boolean handled = false;
		Collection listeners;
		synchronized (listenersByKey)
		{
			listeners = (Collection) listenersByKey.get(target);
		}
		if (listeners != null)
		{
			synchronized (listeners)
			{
				// Iterates over a copy so listeners can register or unregister during dispatch.
				Iterator iterator = (new ArrayList(listeners)).iterator();
				while (iterator.hasNext())
				{
					WeakReference ref = (WeakReference) iterator.next();
					BusListener listener = (BusListener) ref.get();
					if (listener == null)
					{
						// This listener has been garbage collected
						listeners.remove(ref);
						continue;
					}
					
					// The first listener that returns true ends dispatch, and later listeners are
					// not called.
					handled = listener.handle(event);
					if (handled)
						return true;
				}
			}
			
			// Drops the target's entry once no listeners remain.
			synchronized (listenersByKey)
			{
				if (listeners.isEmpty())
					listenersByKey.remove(target);
			}
		}
		
		return handled;
	}
	
	/**
	 * Adds a message listener.
	 * @param targets the targets on which to listen for events
	 * @param listener the message listener
	 */
	public void register(Object[] targets, BusListener listener)
	{
		// Stale keys are purged only here and in unregister, never during dispatch.
		expungeStaleKeys();
		
		for (int i = 0; i < targets.length; i++)
			addListener(targets[i], listener);
	}
	
	private final void addListener(Object target, BusListener listener)
	{
		if (target instanceof WeakReference)
		{
			target = ((WeakReference) target).get();
			if (target == null)
				return;

			// WeakReference targets are stored as WeakKeys on the queue, so their entries can be
			// purged after collection. Other targets are held strongly as map keys.
			target = new WeakKey(target, staleKeys);
		}

		Collection listeners;
		synchronized (listenersByKey)
		{
			listeners = (List) listenersByKey.get(target);
			if (listeners == null)
			{
				listeners = new ArrayList();
				listenersByKey.put(target, listeners);
			}
		
			synchronized (listeners)
			{
				// Listeners are held weakly. A listener with no other strong reference can be
				// collected and then stops receiving events.
				listeners.add(new WeakReference(listener));
			}
		}
	}
	
	/**
	 * Removes an already registered message listener.
	 * @param targets the targets on which the listener listens for events, or null for all targets
	 * @param listener the message listener
	 */
	public void unregister(Object[] targets, BusListener listener)
	{
		expungeStaleKeys();
		
		// With null targets the listener is removed from every target, and emptied lists stay in
		// the map.
		if (targets == null)
		{
			synchronized (listenersByKey)
			{
				Iterator items = listenersByKey.entrySet().iterator();
				while (items.hasNext())
				{
					Collection listeners = (Collection) ((Map.Entry) items.next()).getValue();
					removeListener(listeners, listener);
				}
			}
		}
		else
		{
			for (int i = 0; i < targets.length; i++)
			{
				List listeners;
				synchronized (listenersByKey)
				{
					listeners = (List) listenersByKey.get(wrapKey(targets[i]));
				}
				
				if (listeners != null)
					removeListener(listeners, listener);	
			}
		}
	}
	
	private final Object wrapKey(Object key)
	{
		if (key instanceof WeakReference)
			return new WeakKey(((WeakReference) key).get());
		
		return new WeakKey(key);
	}

	private static void removeListener(Collection listeners, BusListener listener)
	{
		synchronized (listeners)
		{
			Iterator items = listeners.iterator();
			while (items.hasNext())
			{
				BusListener registered = (BusListener) ((WeakReference) items.next()).get();
		
				// Also prunes listeners that have already been collected.
				if ((registered == null) || (registered == listener))
					items.remove();
			}
		}
	}
	
	private final void expungeStaleKeys()
	{
		WeakKey weakTarget;
		while ((weakTarget = (WeakKey) staleKeys.poll()) != null)
		{
			Object target = weakTarget.get();
			if (target == null)
			{
				synchronized (listenersByKey)
				{
					listenersByKey.remove(weakTarget);
				}
			}
		}
	}

	private static class WeakKey extends WeakReference
	{
		private final int hash;
		
		public WeakKey(java.lang.Object referent, ReferenceQueue q)
		{
			super(referent, q);
			
			// The hash is fixed here so it stays the same after the referent is collected, which
			// keeps the entry findable for removal. A null referent, a collected one looked up,
			// hashes as 0.
			this.hash = referent == null ? 0 : referent.hashCode();
		}
		
		public WeakKey(java.lang.Object referent)
		{
			this(referent, null);
		}
		
		public boolean equals(Object target)
		{
			Object referent = this.get();
			
			// Matches the referent itself, this key, or another WeakReference to an equal
			// referent. Two cleared keys compare equal.
			if ((target == referent) || (target == this)
				|| ((referent != null) && (referent.equals(target))))
			{
				return true;
			}
			
			if (target instanceof WeakReference)
			{
				Object t = ((WeakReference) target).get();

				if ((referent == t) || ((referent != null) && (referent.equals(t))))
					return true;
			}
			
			return false;
		}
		
		public int hashCode()
		{
			return hash;
		}
	}
}
