package cern.accsoft.commons.util.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a map that is meant for the case when multiple values can be associated with a single key. This map does 
 * not store the values themselves, but a collection of values each of which is mapped to a key. This gives the value
 * of all those methods that act on a certain key which may be mapped to zero, one, or many values. 
 * 
 * The class can be parameterized to use any Java {@link Collection} implementation to store the values.
 * 
 */
public class MultiValueMap<K, V> {

    /** The logger */
    private static final Log LOG = LogFactory.getLog(MultiValueMap.class);

    /** the inner map that stores the values */
    private final Map<K, Collection<V>> map;

    /** the type of collection that will be used for values */
    private final Class<? extends Collection<V>> valuesCollectionClass;

    /**
     * Instantiate a new hash map with {@link LinkedList} as the collection class.
     */
    public MultiValueMap() {
        // LinkedList has a public no-argument constructor, which the value collections are created
        // with, and it allows duplicate values per key.
        this(LinkedList.class);
    }

    /**
     * Instantiate a new hash map with the given collection class.
     */
    public MultiValueMap(Class<? extends Collection> valuesCollectionClass) {
        this(valuesCollectionClass, false);
    }

    /**
     * Instantiate a new hash map with {@link LinkedList} as the collection class, and with weak reference keys.
     */
    public MultiValueMap(boolean weak) {
        this(LinkedList.class, weak);
    }

    /**
     * Instantiate a new hash map with the given collection class, and with weak reference keys.
     */
    public MultiValueMap(Class<? extends Collection> valuesCollectionClass, boolean weak) {
        if (weak) {
            // With weak keys, an entry disappears once its key is no longer strongly referenced
            // elsewhere, so getKeys, isEmpty and size(key) can change without any call on this
            // map.
            this.map = new WeakHashMap<K, Collection<V>>();
        } else {
            this.map = new HashMap<K, Collection<V>>();
        }
        // The raw cast lets Class<LinkedList> be stored as a Class of Collection<V>. The class
        // must be concrete and have an accessible no-argument constructor, but a bad class only
        // fails on the first put or putAll for a new key.
        this.valuesCollectionClass = (Class) valuesCollectionClass;
    }

    /**
     * Instantiate a new hash map with {@link LinkedList} as the collection class, with the given initial capacity.
     */
    public MultiValueMap(int initialCapacity) {
        this(initialCapacity, LinkedList.class);
    }

    /**
     * Instantiate a new hash map with the given collection class, and with the given initial capacity.
     */
    public MultiValueMap(int initialCapacity, Class<? extends Collection> valuesCollectionClass) {
        this(initialCapacity, valuesCollectionClass, false);
    }

    /**
     * Instantiate a new hash map with the given collection class, with the given initial capacity, and with weak 
     * reference keys.
     */
    public MultiValueMap(int initialCapacity, Class<? extends Collection> valuesCollectionClass, boolean weak) {
        if (weak) {
            this.map = new WeakHashMap<K, Collection<V>>(initialCapacity);
        } else {
            this.map = new HashMap<K, Collection<V>>(initialCapacity);
        }
        this.valuesCollectionClass = (Class) valuesCollectionClass;
    }

    /**
     * Associate the given key with the given value.
     * 
     * @param key the key to associate the value with, must be non-null
     * @param value the value to add to the key, must be non-null
     * 
     * @throws IllegalArgumentException if either of the parameters is null
     */
    public void put(K key, V value) {
        // HashMap would accept null keys and values, but this map rejects them everywhere, so a
        // lookup never needs to tell a missing key from a null one.
        if ((key == null) || (value == null)) {
            throw new IllegalArgumentException("all parameters must be non-null");
        }

        // find the collection for the given key
        Collection<V> collection = map.get(key);
        if (collection == null) {
            // if the key was not in the map then we add a new value collection
            collection = objectValue2Collection(value, this.valuesCollectionClass);
            map.put(key, collection);
        } else {
            // if the key was in the map, then we add the value to the collection
            collection.add(value);
        }
    }

    /**
     * Associate all values from the given collection to the given key. The empty collection is also legal, but does
     * nothing (except throwing an exception if the collection is null instead of being empty).
     * 
     * @param key the key to associate the values with, must be non-null
     * @param values the collection of values to add to the key, must be non-null, but may be empty
     * 
     * @throws IllegalArgumentException if either of the parameters is null
     */
    public void putAll(K key, Collection<V> values) {
        if ((key == null) || (values == null)) {
            throw new IllegalArgumentException("all parameters must be non-null");
        }
        // an empty collection adds nothing, so no key is stored for it
        if (values.isEmpty()) {
            return;
        }
        
        // find the collection for the given key
        Collection<V> collection = map.get(key);
        if (collection == null) {
            // if the key was not in the map then we add a new value collection
            collection = objectValues2Collection(values, this.valuesCollectionClass);
            map.put(key, collection);
        } else {
            // if the key was in the map, then we add the values to the collection
            collection.addAll(values);
        }
    }

    /**
     * Remove the given key from the map. If the map containd the key already, then the values associated with that 
     * key in the values collection are removed, otherwise there is no effect. Throws an exception if the key is null.
     * 
     * @param key the key to remove, must be non-null
     * @return <code>true</code> if the key existed (NB: the collection of associated values will then be empty), 
     * <code>false</code> otherwise.
     */
    public boolean remove(K key) {
        if (key == null) {
            throw new IllegalArgumentException("key must be non-null");
        }
        // The whole value collection is dropped in one step. The result is true only if the key
        // had an entry.
        return (map.remove(key) != null);
    }

    /**
     * remoevs all the keys (and each key's associated values) from the map.
     */
    public void clear() {
        this.map.clear();
    }
    
    /**
     * Remove the value from the values associated with the given key. If the key was not in the map, then logs a
     * warning.
     * 
     * @param key the key the value is associated with, must be non-null
     * @param value the value to remove from the key, must be non-null
     * @return <code>true</code> if the value existed for the key and was removed or <code>false</code> otherwise
     * 
     * @throws IllegalArgumentException if either of the parameters is null
     */
    public boolean remove(K key, V value) {
        if ((key == null) || (value == null)) {
            throw new IllegalArgumentException("all parameters must be non-null");
        }

        // find the collection for the given key
        Collection<V> collection = map.get(key);
        if (collection == null) {
            // if the key was not in the map then there's nothing to remove, we log a warning
            LOG.warn("removing value that doesn't exist");
            return false;
        } 

        // we remove the value from the collection
        boolean result = collection.remove(value);
        // Dropping the key once its last value is gone keeps getKeys and isEmpty from reporting
        // keys with no values.
        if (collection.isEmpty()) {
            // if this was the last value, we remove the key 
            map.remove(key);
        }
        return result;
    }

    /**
     * Remove the given values from the values associated with the given key. If the key was not in the map, then
     * logs a warning.
     * 
     * @param key the key the values are associated with, must be non-null
     * @param values the values to remove from the key, must be non-null
     * @return <code>true</code> if any of the values existed for the key and were removed or <code>false</code>
     * otherwise
     * 
     * @throws IllegalArgumentException if either of the parameters is null
     */
    public boolean removeAll(K key, Collection<V> values) {
        if ((key == null) || (values == null)) {
            throw new IllegalArgumentException("all parameters must be non-null");
        }

        // find the collection for the given key
        Collection<V> collection = map.get(key);
        if (collection == null) {
            // if the key was not in the map then there's nothing to remove, we log a warning
            LOG.warn("removing values that doesn't exist");
            return false;
        } 

        // we remove the values from the collection
        boolean result = collection.removeAll(values);
        if (collection.isEmpty()) {
            // if this was the last value, we remove the key 
            map.remove(key);
        }
        return result;
    }

    /**
     * Determine whether the given value is associated with the given key. If the value was not in the collection 
     * for this key (or if the key was not in this map), then returns <code>false</code>.
     * 
     * @param key the key to look up, must be non-null
     * @param value the value to look for, must be non-null
     * @return <code>true</code> if the value is associated with the key, <code>false</code> otherwise.
     * @throws IllegalArgumentException if either of the parameters is null
     */
    public boolean contains(K key, V value) {
        if ((key == null) || (value == null)) {
            throw new IllegalArgumentException("all parameters must be non-null");
        }

        // find the collection for the given key
        Collection<V> collection = map.get(key);
        if (collection == null) {
            // if the key was not in the map then nothing is associated
            return false;
        } 

        // we check the value against the collection
        return collection.contains(value);
    }

    /**
     * Determine whether the given values are associated with the given key. If not <i>all</i> the given values were
     * in the collection of values for this key (or if the key was not in this map), then returns <code>false</code>.
     * A null or empty collection of values is always contained.
     * 
     * @param key the key to look up, must be non-null
     * @param values the values to look for, may be null or empty
     * @return <code>true</code> if <i>all</i> the given values are associated with the key, <code>false</code> 
     * otherwise.
     * @throws IllegalArgumentException if the key is null
     */
    public boolean containsAll(K key, Collection<V> values) {
        if (key == null) {
            throw new IllegalArgumentException("key must be non-null");
        }
        
        // empty collection is always contained
        if ((values == null) || values.isEmpty()) {
            return true;
        }

        // find the collection for the given key
        Collection<V> collection = map.get(key);
        if (collection == null) {
            // if the key was not in the map then nothing is associated
            return false;
        } 

        // we check the values against the collection
        return collection.containsAll(values);
    }

    /**
     * Get the number of values associated with the given key
     * 
     * @param key the key to count the values of, must be non-null
     * @return the number of values associated with that key
     */
    public int size(K key) {
        if (key == null) {
            throw new IllegalArgumentException("key must be non-null");
        }
        Collection<V> collection = map.get(key);
        if (collection == null) {
            return 0;
        }
        return collection.size();
    }

    /**
     * Return the collection of values for the given key. The collection is the live collection used in the map, but 
     * it's wrapped in an unmodifiable collection, so that the user can't change the collection and overwrite changes
     * that were carried out previouly using other methods of this class.
     * 
     * @param key the key to get the values for, must be non-null
     * @return the collection of values which is returned in an unmodifiable wrapper, may be null.
     */
    public Collection<V> getValues(K key) {
        if (key == null) {
            throw new IllegalArgumentException("key must be non-null");
        }
        Collection<V> values = map.get(key);
        // The wrapper is a view of the current collection object. If the key is later removed and
        // added again, a new collection is created and this view does not see its values.
        return ((values == null) ? null : Collections.unmodifiableCollection(values));
    }

    /**
     * Return the set of keys.The set is the live set used in the map, but it's wrapped in an unmodifiable collection.
     */
    public Set<K> getKeys() {
        // The view follows later puts and removals. With weak keys it can also shrink on its own.
        return Collections.unmodifiableSet(this.map.keySet());
    }

    /**
     * Determine whether the map is empty.
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Two values maps are equal if their inner maps are equal (as specified by the {@link Map#equals(Object)} method).
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof MultiValueMap)) {
            return false;
        }
        MultiValueMap<?, ?> other = (MultiValueMap<?, ?>) obj;
        // Equality relies on the value collections' equals, so maps built with LinkedList and with
        // a Set class are not equal even when they hold the same values.
        return this.map.equals(other.map);
    }
    
    /**
     * the hashcode is the hashcode of the inner map.
     */
    @Override
    public int hashCode() {
        // The inner map's hash code is used, which keeps it consistent with equals.
        return this.map.hashCode();
    }
    
    /**
     * the string representation is the string representation of the inner map.
     */
    @Override
    public String toString() {
        return this.map.toString();
    }
    
    /**
     * @returns a new collection of values, with one value that is the given value.
     */
    private static <V> Collection<V> objectValue2Collection(
            V value, 
            Class<? extends Collection<V>> valuesCollectionClass) {
        try {
            // Any failure, such as an abstract class, an interface or a missing no-argument
            // constructor, is rethrown unchecked from put or putAll.
            Collection<V> valuesCollection = valuesCollectionClass.newInstance();
            valuesCollection.add(value);
            return valuesCollection;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @returns a new collection of values, with all the given values in the list.
     */
    private static <V> Collection<V> objectValues2Collection(
            Collection<V> values, 
            Class<? extends Collection<V>> valuesCollectionClass) {
        try {
            Collection<V> valuesCollection = valuesCollectionClass.newInstance();
            valuesCollection.addAll(values);
            return valuesCollection;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
