package com.soldaren.callshow;

import android.service.notification.NotificationListenerService;

/** The call show's notification listener: the service the user grants notification access to. */
public class CallShowNotificationListenerService extends NotificationListenerService {
}
