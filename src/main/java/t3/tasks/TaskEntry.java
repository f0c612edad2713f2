package t3.tasks;

/**
 * A named task; its schedule is null when it runs only once.
 */
public class TaskEntry {
    private final String name;
    private final RecurringSchedule schedule;

    public TaskEntry(String name, RecurringSchedule schedule) {
        this.name = name;
        this.schedule = schedule;
    }

    public RecurringSchedule getSchedule() {
        return schedule;
    }
}
