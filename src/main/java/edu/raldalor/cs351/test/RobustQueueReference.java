/*
 * Gives a list-backed reference queue whose iterators stay consistent while the queue changes.
 * Every iterator is recorded when it is created. removeAt is the single removal path for both poll
 * and iterator remove, and it shifts each recorded iterator's positions to match the list.
 */
package edu.raldalor.cs351.test;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class RobustQueueReference<E> extends AbstractQueue<E> implements IRobustQueue<E> {

	private List<E> contents = new ArrayList<>();
	/**
	 * Holds every iterator ever created; none is ever dropped.
	 */
	private List<MyIterator> iterators = new ArrayList<>();
	
	@Override
	public RobustQueueReference<E> newInstance() {
		return new RobustQueueReference<>();
	}

	@Override
	public Iterator<E> iterator() {
		MyIterator it = new MyIterator();
		iterators.add(it);
		return it;
	}

	@Override
	public int size() {
		return contents.size();
	}

	@Override
	public boolean offer(E e) {
		if (e == null) {
			throw new NullPointerException("cannot add null to queue");
		} else {
			contents.add(e);
			return true;
		}
	}

	@Override
	public E poll() {
		if (contents.size() == 0) {
			return null;
		} else {
			E result = contents.get(0);
			removeAt(0);
			return result;
		}
	}

	@Override
	public E peek() {
		if (contents.size() == 0) {
			return null;
		} else {
			return contents.get(0);
		}
	}

	// Removes the element at i and shifts the positions of all iterators to match.
	private void removeAt(int i) {
		contents.remove(i);
		for (MyIterator it : iterators) {
			// A removed element can no longer be removed through an iterator that last returned
			// it, so a second remove() throws.
			if (it.removeIndex == i) {
				it.removeIndex = -1;
			}
			if (it.removeIndex > i) it.removeIndex = it.removeIndex-1;
			// Example: an iterator with index 3 and removeIndex 2, followed by removeAt(0), ends
			// with index 2 and removeIndex 1.
			if (it.index > i) it.index = it.index-1;
		}
	}
	
	private class MyIterator implements Iterator<E> {
		private int index = 0;
		private int removeIndex = -1;
		
		public MyIterator() {
		}

		@Override
		public boolean hasNext() {
			if (index < size()) return true;
			return false;
		}

		@Override
		public E next() {
			if (!hasNext()) {
				throw new NoSuchElementException("no more");
			} else {
				// Records the returned position for remove().
				removeIndex = index;
				index += 1;
				return contents.get(removeIndex);
			}
		}

		@Override
		public void remove() {
			if (removeIndex < 0) {
				throw new IllegalStateException("Nothing to remove");
			} else {
				// Because this iterator is in the list, removeAt resets its removeIndex to -1.
				removeAt(removeIndex);
			}
		}
	}
}
