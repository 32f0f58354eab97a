package app.codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMaps {
	
	/**
	 * Creates a concurrent Map with the specified initial capacity.
	 */	
	static public final Map create(int avgSize) {
		// avgSize is only an initial capacity; a negative value makes ConcurrentHashMap throw
		// IllegalArgumentException.
		return new ConcurrentHashMap(avgSize);
	}
	
}
