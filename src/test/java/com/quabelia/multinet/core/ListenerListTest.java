/*
 * Checks that ListenerList holds back adds and removes made during a dispatch, even inside a
 * nested dispatch, until the outermost dispatch returns. The size reads 2 inside, "b" is still
 * visited after "a" is removed, and "c" ends up after "b".
 */
package com.quabelia.multinet.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenerListTest {
    @Test
    public void changesDuringAnIterationWaitForTheOutermostEnd() {
        ListenerList list = new ListenerList();
        list.add("a");
        list.add("b");
        List<Object> seen = new ArrayList<Object>();
        list.dispatch(listener -> {
            seen.add(listener);
            list.remove("a");
            list.dispatch(inner -> list.add("c"));
            seen.add(list.size());
        });
        assertEquals(List.of("a", 2, "b", 2), seen);
        assertEquals(List.of("b", "c"), List.of(list.get(0), list.get(1)));
        assertEquals(2, list.size());
    }
}
