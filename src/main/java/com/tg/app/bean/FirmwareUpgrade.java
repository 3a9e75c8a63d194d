/*
 * A stored ObjectBox entity with the fields its users read and write.
 */
package com.tg.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A firmware upgrade in progress on one device: status 10 success, 11 failure; progress 0-100;
 * created_at epoch ms; updated_at the finish time as text.
 */
@Entity
public class FirmwareUpgrade {
    @Id
    public long id;
    public long deviceId;
    public String deviceUuid;
    public int status;
    public int progress;
    public long created_at;
    public String updated_at;
    public String targetVersion_no;
    public String realVersion_no;
}
