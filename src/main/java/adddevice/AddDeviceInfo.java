package adddevice;

/**
 * The record of one add-device run: when it began, the user, how the device is being added, and
 * the times of its steps. The add screens fill it in through {@link AddDeviceStore}.
 */
public class AddDeviceInfo {
    public long timestamp;
    public String preUserId;
    public String source;
    public String uuid;
    public long startTime;
    public long matchStartTime;
    public long matchEndTime;
    public long updateTime;
    public int nextStep;
    public boolean finished;
}
