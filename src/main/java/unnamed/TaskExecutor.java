package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: a background pool, one serial background thread, and the main thread.
 */
public class TaskExecutor {
	private static TaskExecutor instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
	private final Executor mainThread = new Executor() {
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable command) {
			handler.post(command);
		}
	};

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	private TaskExecutor() {
	}

	public Executor getExecutor() {
		return executor;
	}

	/**
	 * Runs tasks one at a time in submission order.
	 */
	public Executor getSerialExecutor() {
		return serialExecutor;
	}

	public Executor mainThread() {
		return mainThread;
	}
}
