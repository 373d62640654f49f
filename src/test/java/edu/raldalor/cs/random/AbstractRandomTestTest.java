/*
 * Tests AbstractRandomTest through Script, whose randomCommand reads one character per call from a
 * fixed string. Its tested type is Faulty, an ArrayDeque whose poll takes from the wrong end. run
 * captures the printed output by swapping System.out and compares it with an expected JUnit class.
 * agree runs one compared Command directly to check its agreement rule.
 */
package edu.raldalor.cs.random;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.junit.Test;

import edu.raldalor.cs351.test.RobustQueueReference;

public class AbstractRandomTestTest {

	/** A faulty queue: poll takes the newest element instead of the oldest. */
	public static class Faulty extends ArrayDeque<String> {
		@Override
		public String poll() {
			return pollLast();
		}
	}

	// Runs the commands that the script names, in tests of equal length, on the newest objects.
	private static class Script extends AbstractRandomTest<RobustQueueReference<String>,Faulty> {
		private final String script;
		private int step;
		/**
		 * Null classes suffice because iterators enter its only through commands registered into
		 * it, never through newCommand.
		 */
		private final RegisteredClass<Iterator<String>,Iterator<String>> its = registerMutableClass(null, null, "Iterator<String>", "i");
		private final Command<?> create = newCommand();
		private final BiFunction<Integer,String,Command<?>> offer = build(lift(RobustQueueReference::offer), lift(Faulty::offer), "offer");
		private final Function<Integer,Command<?>> poll = build(lift(RobustQueueReference::poll), lift(Faulty::poll), "poll");
		private final Function<Integer,Command<?>> iterator = build(lift(its, RobustQueueReference::iterator), lift(its, Faulty::iterator), "iterator");
		private final Function<Integer,Command<?>> next = build(its, lift(Iterator<String>::next), "next");

		@SuppressWarnings("unchecked")
		Script(String script, int tests) {
			// Each test gets script.length() / tests commands, so the script splits into equal
			// tests.
			super((Class<RobustQueueReference<String>>) (Class<?>) RobustQueueReference.class, Faulty.class, "Faulty", "q", tests, script.length() / tests);
			this.script = script;
		}

		@Override
		protected Command<?> randomCommand(Random r) {
			// The newest main pair; -1 before any 'n' in the test.
			int n = mainClass.size() - 1;
			switch (script.charAt(step++)) {
			case 'n': return create;
			case 'z': return offer.apply(n, null);
			// step is already incremented, so the text holds the 1-based position: the 12th
			// character gives say "12".
			case 'o': return offer.apply(n, "say \"" + step + "\"");
			case 'i': return iterator.apply(n);
			case 'x': return next.apply(its.size() - 1);
			default: return poll.apply(n);
			}
		}
	}

	private static String run(String script, int tests) {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Auto-flush, so everything printed reaches b before it is read.
		System.setOut(new PrintStream(b, true));
		try {
			new Script(script, tests).run();
		} finally {
			// Restored in finally, so a thrown error does not leave System.out captured.
			System.setOut(out);
		}
		return b.toString();
	}

	@Test
	public void printsTestEndingInDisagreement() {
		// With 2 tests of 9 commands, the first test is nine creations and passes. The second test
		// restarts numbering at q0. It offers null (both throw NullPointerException) and then say
		// "12" and say "13". Its poll gives "say \"12\"" against Faulty's "say \"13\"", so the
		// final 'o' never runs.
		assertEquals("""
				import static org.junit.Assert.*;

				import org.junit.Test;

				public class RandomFailureTest {
					@Test
					public void test() {
						Faulty q0 = new Faulty();
						assertThrows(java.lang.NullPointerException.class, () -> q0.offer(null));
						assertEquals(true, q0.offer("say \\"12\\""));
						assertEquals(true, q0.offer("say \\"13\\""));
						Iterator<String> i0 = q0.iterator();
						Iterator<String> i1 = q0.iterator();
						assertEquals("say \\"12\\"", i1.next());
						assertEquals("say \\"12\\"", q0.poll());
					}
				}
				""", run("nnnnnnnnnnzooiixpo", 2));
		// Two tests of new then offer, with nothing compared unequal, so both pass.
		assertEquals("All 2 tests passed.\n", run("nono", 2));
	}

	// Whether a compared command agrees when each side gives or throws what is named.
	private static boolean agree(Object ref, Object sut) {
		// Each side returns its value, or throws it if it is a RuntimeException; the statement
		// text is unused.
		return new Command<>(side -> {
			Object v = side ? ref : sut;
			if (v instanceof RuntimeException) throw (RuntimeException) v;
			return v;
		}, true, null, () -> "").execute(new ArrayList<>());
	}

	@Test
	public void comparesValuesByEqualsAndExceptionsByClass() {
		assertTrue(agree("a", new String("a")));
		assertFalse(agree("a", "b"));
		assertFalse(agree("a", new IllegalStateException()));
		assertFalse(agree(new IllegalStateException(), "a"));
		// A tested exception that is a subclass of the reference's agrees; the reverse case below
		// does not.
		assertTrue(agree(new RuntimeException(), new IllegalStateException()));
		assertFalse(agree(new IllegalStateException(), new RuntimeException()));
	}
}
