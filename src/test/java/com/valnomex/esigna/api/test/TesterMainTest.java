package com.valnomex.esigna.api.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TesterMainTest {
	/**
	 * Static because the harness creates the Peticion instances itself, so the test holds no
	 * reference to them.
	 */
	static final AtomicInteger runs = new AtomicInteger();

	/** The load test the harness starts by class name. */
	public static class Peticion extends TesterThread {
		@Override
		protected void toDo() {
			runs.incrementAndGet();
		}
	}

	@Test
	void launchesTheTestThreadsForThePeriod() throws Exception {
		TesterMain main = new TesterMain();
		main.processInputArguments(new String[] { "-periodo", "300", "-frecuencia", "100", "-simultaneas", "2" });
		main.init(Peticion.class.getName(), null, null);
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 seconds rather than sleeping a fixed time, so a slow machine still
		// passes once five runs have happened.
		while (runs.get() < 5 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(runs.get() >= 5, "runs: " + runs.get());
	}

	@Test
	void aFailingRequestStillCountsAsAnswered() throws Exception {
		TesterThread failing = new TesterThread() {
			@Override
			protected void toDo() {
				throw new IllegalStateException("sin respuesta");
			}
		};
		assertThrows(IllegalStateException.class, failing::run);
		long end = System.currentTimeMillis() + 5000;
		while (TesterThread.threads > 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(0, TesterThread.threads);
	}
}
