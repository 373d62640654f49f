/*
 * Runs randomized command sequences that apply the same queue operations to a RobustQueueReference
 * and a RobustQueue of strings, with iterators registered as a second kind of mutable object. Each
 * command field pairs one operation on the reference type with the same operation on the tested
 * type. randomCommand chooses an operation and the queue or iterator it acts on, and the base
 * class runs the chosen commands.
 */
import edu.raldalor.cs.random.AbstractRandomTest;
import edu.raldalor.cs.random.Command;
import edu.raldalor.cs351.test.RobustQueueReference;
import edu.raldalor.cs351.util.RobustQueue;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;

public class RandomTest extends AbstractRandomTest<RobustQueueReference<String>,RobustQueue<String>> {

	private static final int MAX_TESTS = 1000000;
	private static final int DEFAULT_MAX_TEST_LENGTH = 1000;

	@SuppressWarnings("unchecked")
	private static Class<RobustQueueReference<String>> refClass = (Class<RobustQueueReference<String>>) (Class<?>)RobustQueueReference.class;

	@SuppressWarnings("unchecked")
	private static Class<RobustQueue<String>> sutClass = (Class<RobustQueue<String>>) (Class<?>)RobustQueue.class;

	@SuppressWarnings("unchecked")
	private static Class<Iterator<String>> itClass = (Class<Iterator<String>>) (Class<?>)Iterator.class;
	
	private final RegisteredClass<Iterator<String>,Iterator<String>> itMutClass =
			super.registerMutableClass(itClass, itClass, "Iterator<String>", "i");

	protected RandomTest() {
		super(refClass, sutClass, "RobustQueue", "tc", MAX_TESTS, DEFAULT_MAX_TEST_LENGTH);
	}
	
	/**
	 * Maps a uniform value u in [0,1) to -ln(1-u), which is never negative and follows an
	 * exponential distribution with mean 1; for example u = 0.5 gives about 0.693.
	 */
	private double nextExponential(Random r) {
		return -Math.log(1-r.nextDouble());
	}
	
	private static final String[] STRINGS = {
			"zero",
			"one",
			"two",
			"three",
			"four",
			"five",
			"six",
			"seven",
			"eight",
			"nine",
			"ten"
	};
	/**
	 * Truncating the exponential value makes small indexes most likely: "zero" has a chance of
	 * about 63%. Values of 11 or more give null, which the reference offer rejects with a
	 * NullPointerException. new String yields a distinct object that is equal to, but not the same
	 * as, the table entry.
	 */
	private String randomString(Random r) {
		int i = (int) nextExponential(r);
		if (i >= STRINGS.length) return null;
		return new String(STRINGS[i]);
	}

	/**
	 * Uses the same truncated exponential, so 0 is the most common result.
	 */
	protected Integer randomInteger(Random r) {
		return (int)nextExponential(r);
	}

	private Command<?> newSequenceCommand = newCommand();
	
	private Function<Integer,Command<?>> sizeCommand = build(
			lift(RobustQueueReference::size),
			lift(RobustQueue::size), "size");

	private Function<Integer,Command<?>> peekCommand = build(
			lift(RobustQueueReference::peek),
			lift(RobustQueue::peek), "peek");

	private Function<Integer,Command<?>> elementCommand = build(
			lift(AbstractQueue::element),
			lift(AbstractQueue::element), "element");

	
	private Function<Integer,Command<?>> pollCommand = build(
			lift(RobustQueueReference::poll),
			lift(RobustQueue::poll), "poll");

	
	private Function<Integer,Command<?>> removeCommand = build(
			lift(
					q -> {
						return q.remove();
					}
			),
			lift(q -> {
						return q.remove();
					}
			), "remove");

	private BiFunction<Integer, String, Command<?>> offerCommand = build(
			lift(RobustQueueReference::offer),
			lift(RobustQueue::offer),
			"offer");

	private BiFunction<Integer, String, Command<?>> addCommand = build(
			lift(AbstractQueue::add),
			lift(AbstractQueue::add),
			"add");

	/**
	 * The iterators returned by both queues are recorded under itMutClass, so later hasNext, next
	 * and remove commands can pick one by index.
	 */
	private Function<Integer,Command<?>> iteratorCommand = build(
			lift(itMutClass, r -> r.iterator()),
			lift(itMutClass, c -> c.iterator()),
			"iterator");

	private Function<Integer,Command<?>> hasNextCommand = build(
			itMutClass,
			lift(Iterator<String>::hasNext),
			"hasNext");

	private Function<Integer,Command<?>> nextCommand = build(
			itMutClass,
			lift(Iterator<String>::next),
			"next");

	private Function<Integer,Command<?>> itRemoveCommand = build(
			itMutClass,
			lift(Iterator<String>::remove),
			"remove");

	@Override
	protected Command<?> randomCommand(Random r) {
		// With no queues created yet, no other command has a target, so a new sequence is started.
		int n = mainClass.size();
		if (n == 0) {
			return newSequenceCommand;
		}
		int ni = itMutClass.size();
		int index = r.nextInt(n);
		int w = r.nextInt(n);
		// Cases 0 and 21 to 34 fall to the default, so a new sequence is chosen 15 times in 35.
		// Offer has weight 3 and iterator-step commands have weight 4, 3 or 1.
		switch (r.nextInt(35)) {
		case 1:
		case 2:
		case 3:
			return offerCommand.apply(w, randomString(r));
		case 4:
			return addCommand.apply(w, randomString(r));
			// consume
		case 5:
		case 6:
			return sizeCommand.apply(w);
		case 7:
			return elementCommand.apply(w);
		case 8:
		case 9:
			return peekCommand.apply(w);
		case 10:
			return removeCommand.apply(w);
		case 11:
			return pollCommand.apply(w);
			// iterate
		case 12:
			return iteratorCommand.apply(w);
		case 13:
		case 14:
		case 15:
		case 16:
			// When no iterator exists yet, one is created on a random queue, which lets later
			// steps have something to act on.
			if (ni == 0) return iteratorCommand.apply(index);
			return hasNextCommand.apply(r.nextInt(ni));
		case 17:
		case 18:
		case 19:
			if (ni == 0) return iteratorCommand.apply(index);
			return nextCommand.apply(r.nextInt(ni));
		case 20:
			if (ni == 0) return iteratorCommand.apply(index);
			return itRemoveCommand.apply(r.nextInt(ni));
			// do nothing, so new-sequence has some probability
		default:
			return newSequenceCommand;
		}
	}

	/**
	 * Adds the Iterator and RobustQueue import lines after the ones the superclass prints.
	 */
	@Override
	public void printImports() {
		super.printImports();
		System.out.println("import java.util.Iterator;\n");
		System.out.println("import edu.raldalor.cs351.util.RobustQueue;\n");
	}

	public static void main(String[] args) {
		RandomTest rt = new RandomTest();
		rt.run();
	}
	

}
