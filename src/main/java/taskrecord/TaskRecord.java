package taskrecord;

/**
 * One add-device task as it is recorded: when matching started and ended, and the device it
 * was for.
 */
public class TaskRecord {
    public long startTime;
    public long endTime;
    public String uuid;
}
