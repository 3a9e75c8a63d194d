package taskrecord;

/**
 * Holds the add-device task being recorded, if any. getCurrentRecord is null while no task is
 * recorded; saveRecord keeps the given record as the current one.
 */
public class TaskRecorder {

    private static final TaskRecorder INSTANCE = new TaskRecorder();

    private TaskRecord current;

    public static TaskRecorder getInstance() {
        return INSTANCE;
    }

    private TaskRecorder() {
    }

    public synchronized TaskRecord getCurrentRecord() {
        return current;
    }

    public synchronized void saveRecord(TaskRecord record) {
        current = record;
    }
}
