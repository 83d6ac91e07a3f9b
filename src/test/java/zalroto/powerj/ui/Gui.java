package zalroto.powerj.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared steps of the GUI tests: work on the event thread, bounded waits, a robot. */
final class Gui
{
	private Gui()
	{
	}

	/**
	 * Runs the task on the event thread and waits for it. A checked or runtime exception is
	 * rethrown here as it was; an Error such as a failed assertion escapes to invokeAndWait, which
	 * wraps it in InvocationTargetException.
	 */
	static <T> T call(Callable<T> task) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try
			{
				result.set(task.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		if (failure.get() != null)
		{
			throw failure.get();
		}
		return result.get();
	}

	static void onEdt(Runnable task) throws Exception
	{
		EventQueue.invokeAndWait(task);
	}

	/** Waits up to twenty seconds for the condition, checked on the event thread. */
	static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		// The condition is read on the event thread so it sees component state as the GUI does,
		// every 20 ms until the deadline.
		while (!call(() -> condition.getAsBoolean()))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static Robot robot() throws AWTException
	{
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		// Each robot event then waits for the event queue to drain, so what follows sees its
		// effect.
		robot.setAutoWaitForIdle(true);
		return robot;
	}

	/** Shows the frame at a fixed place and waits until it is on screen. */
	static void show(Frame frame, int width, int height) throws Exception
	{
		onEdt(() -> {
			frame.setBounds(50, 50, width, height);
			frame.setVisible(true);
			frame.toFront();
		});
		waitFor("frame shown", frame::isShowing);
		// The new robot is used only to wait until pending events are handled.
		robot().waitForIdle();
		// the display may lose the frame's place while mapping it (it then reads 0,0); set it again
		onEdt(() -> frame.setLocation(50, 50));
		robot().waitForIdle();
	}
}
