/*
 * Builds, shows, schedules and clears the app's notifications, and also acts as the broadcast
 * receiver that posts a scheduled one. getNotification and exibirNotificacaoGeral first make sure
 * the shared high-importance channel exists on Android O and later, then build a notification
 * whose tap opens an activity through buildPendingIntent. scheduleNotification packs a built
 * Notification and id 1 into a broadcast aimed at this same class and hands it to AlarmManager;
 * when the alarm fires, onReceive unpacks both extras and posts it. exibirNotificacaoGeral and
 * scheduleNotification both use id 1, so a new notification replaces the one shown before.
 */
package br.com.gardatix.tms.helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.modules.menu.MenuActivity;

public class NotificationHelper extends BroadcastReceiver {

    /**
     * Intent extra keys written by scheduleNotification and read back by onReceive.
     */
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ID = "notification-id";
    private static final String CHANNEL_ID = "ChannelNotification";


    /**
     * Creates the channel only when the system has none under CHANNEL_ID, so repeat calls do
     * nothing. Once the channel exists, Android keeps its importance and sound settings, so
     * changing the values below does not affect devices that already have it. Below Android O
     * nothing happens.
     */
    private void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, "ChannelNotification", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Notification");
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                // Vibration pattern in milliseconds, starting with the delay: no delay, 100 ms on,
                // 100 ms off.
                channel.setVibrationPattern(new long[]{0, 100, 100});
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both extras come from scheduleNotification; the id falls back to 0 when the intent
        // carries none.
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }

    /**
     * delayTime goes to AlarmManager as the trigger time itself on the elapsed-realtime clock,
     * which counts milliseconds since boot, so a relative delay must already include
     * SystemClock.elapsedRealtime(). Request code 0 and the same target make every call resolve to
     * one PendingIntent: FLAG_UPDATE_CURRENT swaps in the new extras and set() replaces the alarm
     * already pending for it, so only the latest schedule survives.
     */
    public void scheduleNotification(Notification notification, long delayTime, Context context) {
        Intent notificationIntent = new Intent(context, NotificationHelper.class);
        notificationIntent.putExtra(NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayTime, pendingIntent);
    }

    /**
     * Built on this app's channel (created here if missing) and opens MenuActivity when tapped.
     */
    public Notification getNotification(String title, String content, Context context) {
        createChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_novo_logo_purple_foreground);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setContentIntent(buildPendingIntent(1, MenuActivity.class, context));

        return builder.build();
    }

    /**
     * Posts at once under id 1. idNotificacao is used as the small-icon drawable resource, the
     * title is a fixed literal, and the body is mensagem; a tap opens the given activity class.
     * Before Android O the builder takes no channel. From O on, the channel is created first and
     * the notification cancels itself when tapped.
     */
    public void exibirNotificacaoGeral(int idNotificacao, Bitmap icone, String titulo, String autor, String mensagem, Context context, Class activity) {
        PendingIntent pendingIntent = buildPendingIntent(1, activity, context);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(idNotificacao);
            builder.setLargeIcon(icone);
            builder.setContentTitle("Argo Mobile");
            builder.setContentText(mensagem);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
            notificationManager.notify(1, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                createChannel(notificationManager);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentTitle("Argo Mobile")
                        .setSmallIcon(idNotificacao)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(icone)
                        .setContentText(mensagem);
                notificationManager.notify(1, notification.build());
            }
        }
    }

    /**
     * Recent Android versions reject a PendingIntent without a mutability flag. With
     * FLAG_UPDATE_CURRENT, calls that use the same request code and target class share one
     * PendingIntent.
     */
    public PendingIntent buildPendingIntent(int requestCode, Class cls, Context context) {
        Intent action = new Intent(context, cls);
        return PendingIntent.getActivity(context, requestCode, action, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes every notification this app currently shows.
     */
    public void fecharNotificacoes(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
