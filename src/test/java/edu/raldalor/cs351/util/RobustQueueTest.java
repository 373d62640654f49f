/*
 * Checks RobustQueue's queue contract on empty and filled queues. Two iterators must stay usable
 * while elements are removed through the queue and through each other, and must pick up an element
 * offered after they ran out.
 */
package edu.raldalor.cs351.util;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class RobustQueueTest {

	@Test
	public void orderAndExceptions() {
		RobustQueue<String> q = new RobustQueue<>();
		assertNull(q.peek());
		assertNull(q.poll());
		assertThrows(NoSuchElementException.class, q::element);
		assertThrows(NoSuchElementException.class, q::remove);
		assertThrows(NullPointerException.class, () -> q.offer(null));
		q.addAll(List.of("a", "b", "c"));
		assertEquals(3, q.size());
		assertEquals("a", q.element());
		assertEquals("a", q.poll());
		assertEquals("b", q.remove());
		assertEquals("c", q.peek());
		assertEquals(1, q.size());
	}

	@Test
	public void iteratorsSurviveChanges() {
		RobustQueue<String> q = new RobustQueue<>();
		q.addAll(List.of("a", "b", "c"));
		Iterator<String> i = q.iterator(), j = q.iterator();
		// remove before any next throws, since last is still null.
		assertThrows(IllegalStateException.class, i::remove);
		assertEquals("a", i.next());
		assertEquals("b", i.next());
		i.remove();
		assertThrows(IllegalStateException.class, i::remove);
		// i stood on b, after a: now both are gone.
		assertEquals("a", q.poll());
		assertEquals("c", j.next());
		// i stood on removed b, whose prev a is also removed, so it steps back to the dummy and
		// goes on to c.
		assertEquals("c", i.next());
		// j removes what i last returned.
		j.remove();
		assertThrows(IllegalStateException.class, i::remove);
		assertFalse(i.hasNext());
		assertThrows(NoSuchElementException.class, i::next);
		q.offer("d");
		// i's node c is removed with prev the dummy, so hasNext returns to the dummy and finds the
		// newly offered d.
		assertEquals("d", i.next());
		assertEquals("d", j.next());
		assertEquals(1, q.size());
	}
}
