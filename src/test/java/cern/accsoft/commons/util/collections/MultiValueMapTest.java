/*
 * Tests MultiValueMap, which keeps a collection of values for each key. The no-argument map keeps
 * duplicates in the order they were added, while a Set class given to the constructor drops them.
 * A key exists only while it has at least one value: putting an empty collection makes no key, and
 * removing the last value drops the key. Null keys or values as arguments are refused with
 * IllegalArgumentException, and the collection returned by getValues cannot be changed.
 */
package cern.accsoft.commons.util.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * The map with many values per key.
 */
public class MultiValueMapTest {

    @Test
    public void putAndPutAllOnNewAndExistingKeys() {
        MultiValueMap<String, Integer> map = new MultiValueMap<String, Integer>();
        map.put("k", 1);
        map.put("k", 1);
        map.putAll("k", Arrays.asList(2, 3));
        // putAll on a new key creates it, and the later put adds to the same collection, so "j"
        // ends with two values.
        map.putAll("j", Arrays.asList(4));
        map.put("j", 5);

        // Copying into an ArrayList makes the check depend on order: puts of 1, 1 and then 2, 3
        // give [1, 1, 2, 3].
        assertEquals(Arrays.asList(1, 1, 2, 3), new ArrayList<Integer>(map.getValues("k")));
        assertEquals(2, map.size("j"));
        assertTrue(map.containsAll("j", Arrays.asList(4, 5)));
        assertEquals(new HashSet<String>(Arrays.asList("k", "j")), map.getKeys());

        // An empty collection adds no key, so the key set stays {k, j}.
        map.putAll("none", Collections.<Integer> emptyList());
        assertEquals(new HashSet<String>(Arrays.asList("k", "j")), map.getKeys());
    }

    @Test
    public void setClassCollapsesDuplicates() {
        // With HashSet as the collection class, 1 put twice and then 1, 2 leave {1, 2}, a size of
        // 2.
        MultiValueMap<String, Integer> map = new MultiValueMap<String, Integer>(HashSet.class);
        map.put("k", 1);
        map.put("k", 1);
        map.putAll("k", Arrays.asList(1, 2));
        assertEquals(2, map.size("k"));
    }

    @Test
    public void removingLastValueDropsKeyAndMissingKeysFindNothing() {
        MultiValueMap<String, Integer> map = new MultiValueMap<String, Integer>(4, HashSet.class, true);
        String key = "k";
        map.put(key, 1);
        map.put("j", 2);
        assertTrue(map.remove(key, 1));
        assertEquals(Collections.singleton("j"), map.getKeys());
        // removeAll reports true when any given value was there: 2 is removed though 3 never was,
        // and the emptied key goes too.
        assertTrue(map.removeAll("j", Arrays.asList(2, 3)));
        assertTrue(map.isEmpty());

        // Once a key is gone, every removal reports false, every lookup finds nothing, size is 0
        // and getValues returns null, not an empty collection.
        assertFalse(map.remove(key, 1));
        assertFalse(map.removeAll(key, Arrays.asList(1)));
        assertFalse(map.remove(key));
        assertFalse(map.contains(key, 1));
        assertFalse(map.containsAll(key, Arrays.asList(1)));
        assertEquals(0, map.size(key));
        assertEquals(null, map.getValues(key));
    }

    @Test
    public void nullArgumentsAreRefused() {
        final MultiValueMap<String, Integer> map = new MultiValueMap<String, Integer>();
        final List<Integer> values = Arrays.asList(1);
        // Each call passes null in one place only; running them one by one in the loop names the
        // index of any call that lets null through.
        List<Runnable> calls = Arrays.<Runnable> asList(
                () -> map.put(null, 1), () -> map.put("k", null),
                () -> map.putAll(null, values), () -> map.putAll("k", null),
                () -> map.remove(null), () -> map.remove(null, 1), () -> map.remove("k", null),
                () -> map.removeAll(null, values), () -> map.removeAll("k", null),
                () -> map.contains(null, 1), () -> map.contains("k", null),
                () -> map.containsAll(null, values), () -> map.size(null), () -> map.getValues(null));
        for (int i = 0; i < calls.size(); i++) {
            try {
                calls.get(i).run();
                fail("call " + i + " accepted null");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void nullOrEmptyValuesAreAlwaysContained() {
        MultiValueMap<String, Integer> map = new MultiValueMap<String, Integer>();
        // Null or empty values count as contained even for a key that has none; only a null key is
        // refused.
        assertTrue(map.containsAll("k", null));
        assertTrue(map.containsAll("k", Collections.<Integer> emptyList()));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void valuesCannotBeChanged() {
        MultiValueMap<String, Integer> map = new MultiValueMap<String, Integer>();
        map.put("k", 1);
        map.getValues("k").add(2);
    }

    @Test
    public void interfaceAsCollectionClassFailsOnFirstPut() {
        // An interface cannot be made into an object, so the failure comes at the first put, not
        // at construction, and it must leave no key behind.
        MultiValueMap<String, Integer> map = new MultiValueMap<String, Integer>(Collection.class);
        try {
            map.put("k", 1);
            fail("an interface cannot hold values");
        } catch (RuntimeException expected) {
            assertTrue(map.isEmpty());
        }
    }
}
