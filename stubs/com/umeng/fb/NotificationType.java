/* Stand-in for the feedback service's notification kinds. */
package com.umeng.fb;

public enum NotificationType {
    NotificationBar
}
