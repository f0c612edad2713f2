package t3.tasks;

/**
 * The schedule of a task that runs again and again.
 */
public class RecurringSchedule {
}
