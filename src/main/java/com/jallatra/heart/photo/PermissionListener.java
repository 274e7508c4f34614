package com.jallatra.heart.photo;

/**
 * Asked by the head picker to open the album (160) or the camera (161) once the permissions it
 * needs are granted.
 */
public interface PermissionListener {
    void handlePermissionRequest(int requestCode);
}
