/*
 * Drives differential random testing: a subclass registers kinds of objects, makes command
 * factories with lift and build, and hands out one command per call of randomCommand. run repeats
 * up to maxTests tests. Each test first empties every registered class's pair lists and the
 * statement list, then executes up to maxTestLength commands; each command runs on the reference
 * and tested objects and appends its Java statement. The first disagreement prints the current
 * test's statements as a JUnit class and ends run. Pair numbers are list indexes, so they mean
 * something only within the test that made them.
 */
package edu.raldalor.cs.random;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Runs random commands on reference objects and on objects under test, and at the first
 * disagreement prints a JUnit test that reproduces it.
 *
 * @param <R> the reference type
 * @param <S> the type under test
 */
public abstract class AbstractRandomTest<R,S> {

	/** A function with a result; as the more specific type, lift takes it before Consumer. */
	@FunctionalInterface
	public interface Query<T,U> extends Consumer<T> {
		/**
		 * As the one abstract method, apply lets any lambda or method reference with a result
		 * become a Query.
		 */
		U apply(T t);

		@Override
		default void accept(T t) {
			// The result is dropped, so a Query also serves wherever a Consumer is expected.
			apply(t);
		}
	}

	/** A function of one object, ready for a command. */
	protected record Lifted<T,U>(Query<T,U> f, boolean compared, RegisteredClass<?,?> into) {}

	/**
	 * A kind of object tracked by identity: pairs of a reference object and a tested object,
	 * numbered in the order they are made within one test.
	 */
	public record RegisteredClass<RT,ST>(Class<RT> refClass, Class<ST> sutClass, String typeName, String prefix, List<RT> refs, List<ST> suts) {
		/** @return how many pairs the current test has */
		public int size() {
			// add always grows refs and suts together, so the size of refs counts the pairs.
			return refs.size();
		}

		@SuppressWarnings("unchecked")
		void add(Object r, Object s) {
			// Unchecked casts: execute passes the reference-side value as r and the tested-side
			// value as s.
			refs.add((RT) r);
			suts.add((ST) s);
		}
	}

	protected final RegisteredClass<R,S> mainClass;
	/**
	 * run clears the pair lists of every class in this list before each test, including mainClass.
	 */
	private final List<RegisteredClass<?,?>> classes = new ArrayList<>();
	private final int maxTests, maxTestLength;

	protected AbstractRandomTest(Class<R> refClass, Class<S> sutClass, String typeName, String prefix, int maxTests, int maxTestLength) {
		mainClass = registerMutableClass(refClass, sutClass, typeName, prefix);
		this.maxTests = maxTests;
		this.maxTestLength = maxTestLength;
	}

	protected <RT,ST> RegisteredClass<RT,ST> registerMutableClass(Class<RT> refClass, Class<ST> sutClass, String typeName, String prefix) {
		RegisteredClass<RT,ST> c = new RegisteredClass<>(refClass, sutClass, typeName, prefix, new ArrayList<>(), new ArrayList<>());
		classes.add(c);
		return c;
	}

	/** @return a command that makes a new main-class pair with the no-argument constructors */
	protected Command<?> newCommand() {
		RegisteredClass<R,S> c = mainClass;
		try {
			// The constructors are looked up once, here, so a class without a public no-argument
			// constructor fails at setup with IllegalArgumentException rather than during run.
			Constructor<?> r = c.refClass().getConstructor(), s = c.sutClass().getConstructor();
			// true selects the reference constructor; the two new objects are not compared, only
			// registered into mainClass.
			return new Command<>(side -> {
				try {
					return (side ? r : s).newInstance();
				} catch (ReflectiveOperationException e) {
					// Wrapping as a RuntimeException lets execute catch it and compare its class
					// across the two sides.
					throw new IllegalStateException(e);
				}
			}, false, c, () -> "new " + c.typeName() + "()");
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected <T,U> Lifted<T,U> lift(Query<T,U> f) {
		return new Lifted<>(f, true, null);
	}

	protected <T> Lifted<T,Void> lift(Consumer<T> f) {
		// A Consumer is wrapped to return null and marked uncompared, so its statement is the bare
		// call.
		return new Lifted<>(t -> {
			f.accept(t);
			return null;
		}, false, null);
	}

	// A two-argument function needs no lifting: its value is always compared.
	protected <T,A,U> BiFunction<T,A,U> lift(BiFunction<T,A,U> f) {
		return f;
	}

	/** @return f, whose results are registered as a new pair in into */
	protected <T,U> Lifted<T,U> lift(RegisteredClass<?,?> into, Query<T,U> f) {
		// Not compared: the two results become a new pair of into, numbered by its size before the
		// add.
		return new Lifted<>(f, false, into);
	}

	/** @return commands on main-class pair number n */
	protected <U> Function<Integer,Command<?>> build(Lifted<R,U> ref, Lifted<S,U> sut, String name) {
		// Only ref's compared flag and into are used; those of sut are ignored.
		return n -> command(mainClass, n, ref.f(), sut.f(), ref.compared(), ref.into(), name);
	}

	/** @return commands on main-class pair number n, with an argument */
	protected <A,U> BiFunction<Integer,A,Command<?>> build(BiFunction<R,A,U> ref, BiFunction<S,A,U> sut, String name) {
		// The argument is captured now and later printed through Command.literal.
		return (n, a) -> command(mainClass, n, t -> ref.apply(t, a), t -> sut.apply(t, a), true, null, name, a);
	}

	/** @return commands on pair number n of c, the same function for both sides */
	protected <T,U> Function<Integer,Command<?>> build(RegisteredClass<? extends T,? extends T> c, Lifted<T,U> f, String name) {
		return n -> command(c, n, f.f(), f.f(), f.compared(), f.into(), name);
	}

	private <A,B,U> Command<U> command(RegisteredClass<A,B> c, int n, Query<? super A,U> ref, Query<? super B,U> sut,
			boolean compared, RegisteredClass<?,?> into, String name, Object... args) {
		// Pair n is fetched only at execution, so an n with no pair, such as -1, throws the same
		// IndexOutOfBoundsException on both sides. With prefix q, n 0, name offer and argument
		// "a", the text is q0.offer("a"). Only the first argument is printed.
		return new Command<>(side -> side ? ref.apply(c.refs().get(n)) : sut.apply(c.suts().get(n)), compared, into,
				() -> c.prefix() + n + "." + name + "(" + (args.length == 0 ? "" : Command.literal(args[0])) + ")");
	}

	protected abstract Command<?> randomCommand(Random r);

	public void printImports() {
		System.out.println("import static org.junit.Assert.*;\n\nimport org.junit.Test;\n");
	}

	/** Runs the tests; at the first disagreement prints a JUnit test of its test, and stops. */
	public void run() {
		// Unseeded, so every run differs; the printed test is the only way to repeat a failure.
		Random r = new Random();
		List<Supplier<String>> test = new ArrayList<>();
		for (int t = 0; t < maxTests; ++t) {
			for (RegisteredClass<?,?> c : classes) {
				c.refs().clear();
				c.suts().clear();
			}
			test.clear();
			for (int i = 0; i < maxTestLength; ++i) {
				// execute adds its statement before returning, so the disagreeing call is the last
				// printed line.
				if (!randomCommand(r).execute(test)) {
					printImports();
					System.out.println("public class RandomFailureTest {\n\t@Test\n\tpublic void test() {");
					for (Supplier<String> s : test) System.out.println("\t\t" + s.get());
					System.out.println("\t}\n}");
					// Returning here skips the pass message and any remaining tests.
					return;
				}
			}
		}
		System.out.println("All " + maxTests + " tests passed.");
	}
}
