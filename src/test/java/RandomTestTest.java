/*
 * Runs an anonymous RandomTest subclass whose randomCommand throws Stop after a million commands.
 * The test passes only if run reaches that count, since an earlier printed disagreement returns
 * normally and assertThrows fails.
 */
import static org.junit.Assert.assertThrows;

import java.util.Random;

import org.junit.Test;

import edu.raldalor.cs.random.Command;

public class RandomTestTest {

	private static class Stop extends RuntimeException {
	}

	@Test
	public void realQueuesAgree() {
		// RandomTest asks for a billion commands; this one stops it after a million, if all agree.
		RandomTest rt = new RandomTest() {
			private int n;

			@Override
			protected Command<?> randomCommand(Random r) {
				if (++n > 1_000_000) throw new Stop();
				return super.randomCommand(r);
			}
		};
		assertThrows(Stop.class, rt::run);
	}
}
