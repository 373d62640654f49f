/*
 * Keeps elements in a circular doubly linked list around a dummy node: offer links a node before
 * the dummy, and poll unlinks dummy.next. unlink marks a node removed but keeps its links. An
 * iterator standing on a removed node walks prev to a live node or the dummy and resumes from
 * there, so changes made through the queue or another iterator never break it.
 */
package edu.raldalor.cs351.util;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A queue of linked nodes whose iterators stay usable while the queue changes.
 *
 * @param <E> element type of the queue
 */
public class RobustQueue<E> extends AbstractQueue<E> {

	private static class Node<E> {
		E data;
		Node<E> prev, next;
		// A removed node keeps prev, so an iterator on it can step back into the queue.
		boolean removed;
	}

	// The dummy comes before the first node and after the last; its data is null.
	private final Node<E> dummy = new Node<>();
	private int size;

	public RobustQueue() {
		// Empty means the dummy linked to itself, so peek returns the dummy's null data.
		dummy.prev = dummy.next = dummy;
	}

	@Override
	public Iterator<E> iterator() {
		return new MyIterator();
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean offer(E e) {
		// Null is refused because peek and poll return null to mean empty.
		if (e == null) throw new NullPointerException("cannot add null to queue");
		Node<E> n = new Node<>();
		n.data = e;
		n.prev = dummy.prev;
		n.next = dummy;
		n.prev.next = n;
		dummy.prev = n;
		++size;
		return true;
	}

	@Override
	public E poll() {
		E result = peek();
		// The size check keeps an empty poll from unlinking the dummy.
		if (size > 0) unlink(dummy.next);
		return result;
	}

	@Override
	public E peek() {
		return dummy.next.data;
	}

	private void unlink(Node<E> n) {
		n.prev.next = n.next;
		n.next.prev = n.prev;
		n.removed = true;
		--size;
	}

	private class MyIterator implements Iterator<E> {
		// The node this iterator last passed, and the one it last returned (null if none).
		private Node<E> at = dummy, last;

		@Override
		public boolean hasNext() {
			while (at.removed) at = at.prev;
			return at.next != dummy;
		}

		@Override
		public E next() {
			if (!hasNext()) throw new NoSuchElementException("no more");
			last = at = at.next;
			return at.data;
		}

		@Override
		public void remove() {
			// last.removed also covers removal by poll or by another iterator.
			if (last == null || last.removed) throw new IllegalStateException("Nothing to remove");
			unlink(last);
		}
	}
}
