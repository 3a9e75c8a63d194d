/*
 * A stored ObjectBox entity with the fields its users read and write.
 */
package com.tg.app.bean;

import android.graphics.Bitmap;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

/**
 * A device's last preview picture: the row keeps uuid and updatedAt (epoch seconds); the bitmap
 * itself lives in the image cache and is filled in on read.
 */
@Entity
public class LocalThumbnail {
    @Id
    public long id;
    public String uuid;
    public long updatedAt;
    @Transient
    public Bitmap bitmap;
}
