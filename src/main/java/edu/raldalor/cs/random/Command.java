/*
 * Holds one call as a function of the side, runs it on both sides and decides whether they agree.
 * execute runs the reference side first and catches a RuntimeException from each side. When into
 * is set, it registers the two results as a new pair. It then appends a lazily built Java
 * statement to the test list.
 */
package edu.raldalor.cs.random;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import edu.raldalor.cs.random.AbstractRandomTest.RegisteredClass;

/**
 * A command of a random test: one call, made on the reference side and on the tested side.
 *
 * @param <T> the type of the value that the call gives on each side
 */
public final class Command<T> {
	private final Function<Boolean,T> call; // on the reference side if true
	/**
	 * When false, only whether each side threw, and what class, decides agreement.
	 */
	private final boolean compared;
	private final RegisteredClass<?,?> into; // if not null, where the values are registered
	private final Supplier<String> text; // the call in Java

	Command(Function<Boolean,T> call, boolean compared, RegisteredClass<?,?> into, Supplier<String> text) {
		this.call = call;
		this.compared = compared;
		this.into = into;
		this.text = text;
	}

	/**
	 * Makes the call on both sides, registers what it makes and adds its Java statement to test.
	 * @return whether the two sides agree
	 */
	boolean execute(List<Supplier<String>> test) {
		T r = null, s = null;
		RuntimeException rx = null, sx = null;
		try { r = call.apply(true); } catch (RuntimeException e) { rx = e; }
		try { s = call.apply(false); } catch (RuntimeException e) { sx = e; }
		// If the reference returns, the tested side must return too, with an equal value when
		// compared. If the reference throws, the tested exception must be an instance of its
		// class: a reference RuntimeException against a tested IllegalStateException agrees, but
		// not the reverse.
		boolean agree = rx == null ? sx == null && (!compared || Objects.equals(r, s)) : rx.getClass().isInstance(sx);
		// Read before the add, so the new pair's number is the old size: the first pair is 0.
		int k = into == null ? 0 : into.size();
		// When the reference throws nothing is registered, even if the tested side returned, so
		// the pair lists stay aligned.
		if (rx == null && into != null) into.add(r, s);
		test.add(statement(r, rx, k));
		return agree;
	}

	// The statement is written only when a failing test is printed.
	private Supplier<String> statement(T value, RuntimeException thrown, int k) {
		// A throw wins over registration, and registration over assertEquals; the expected value
		// is always the reference's.
		return () -> thrown != null ? "assertThrows(" + thrown.getClass().getCanonicalName() + ".class, () -> " + text.get() + ");"
				: into != null ? into.typeName() + " " + into.prefix() + k + " = " + text.get() + ";"
				: compared ? "assertEquals(" + literal(value) + ", " + text.get() + ");"
				: text.get() + ";";
	}

	static String literal(Object v) {
		// Strings are quoted with backslashes and quotes escaped: say "12" becomes "say \"12\"".
		// Anything else prints through String.valueOf, such as true or null.
		return v instanceof String s ? '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"' : String.valueOf(v);
	}
}
