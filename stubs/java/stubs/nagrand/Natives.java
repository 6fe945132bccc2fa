package stubs.nagrand;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native libraries' memory: the handle table. A native object is a Java object
 * here, its address a long key from 1 up (0 is null), with its reference count beside it. An
 * upcast returns the same address, so a base class and its subclass see one object.
 */
public final class Natives {

    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<Long, AtomicInteger> REFS = new ConcurrentHashMap<>();
    private static final Map<Object, Long> ADDRESSES = new IdentityHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private Natives() {
    }

    /** The address of the object, given one (with a count of 1) if it has none yet. */
    public static long put(Object object) {
        if (object == null) {
            return 0;
        }
        synchronized (ADDRESSES) {
            Long address = ADDRESSES.get(object);
            if (address != null) {
                return address;
            }
            long a = NEXT.getAndIncrement();
            OBJECTS.put(a, object);
            REFS.put(a, new AtomicInteger(1));
            ADDRESSES.put(object, a);
            return a;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(long address) {
        return address == 0 ? null : (T) OBJECTS.get(address);
    }

    public static long upcast(long address) {
        return address;
    }

    public static void obtain(long address) {
        AtomicInteger count = REFS.get(address);
        if (count != null) {
            count.incrementAndGet();
        }
    }

    public static int count(long address) {
        AtomicInteger count = REFS.get(address);
        return count == null ? 0 : count.get();
    }

    /** One reference less; at none the object leaves the table. */
    public static void drop(long address) {
        AtomicInteger count = REFS.get(address);
        if (count != null && count.decrementAndGet() <= 0) {
            delete(address);
        }
    }

    public static void delete(long address) {
        Object object = OBJECTS.remove(address);
        REFS.remove(address);
        if (object != null) {
            synchronized (ADDRESSES) {
                ADDRESSES.remove(object);
            }
        }
    }
}
