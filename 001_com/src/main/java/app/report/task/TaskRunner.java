package app.report.task;

import com.baidu.common.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the report SDK's background jobs, one at a time, on one thread.
 */
public final class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("report_task"));

    private TaskRunner() {
    }

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
