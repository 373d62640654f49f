package edu.raldalor.cs351.test;

import java.util.Queue;

/**
 * Reference implementation interface of RobustQueue.
 * We declare this so that there is less confusion between
 * methods we add to the interface and methods that the Queue
 * interface already defines.
 *
 * @param <E> element type of the queue
 */
public interface IRobustQueue<E> extends Queue<E> {
	/**
	 * Create with same actual element type a new empty queue
	 * @return new empty instance.
	 */
	public IRobustQueue<E> newInstance();
}
