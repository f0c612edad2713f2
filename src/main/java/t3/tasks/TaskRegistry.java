package t3.tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tasks created in this session.
 */
public final class TaskRegistry {
    private static final TaskRegistry INSTANCE = new TaskRegistry();

    private final List<TaskEntry> tasks = new CopyOnWriteArrayList<>();

    public static TaskRegistry getInstance() {
        return INSTANCE;
    }

    public List<TaskEntry> getTasks() {
        return List.copyOf(tasks);
    }

    public void add(TaskEntry task) {
        tasks.add(task);
    }
}
