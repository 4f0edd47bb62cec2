/*
 * An IntentService that builds and posts the custom player notification. RadiophonyService.Notify
 * starts it. onCreate caches the playing station and the saved station list, and onHandleIntent
 * posts CustomNotification to the main thread. CustomNotification takes the play or pause icon,
 * the title, the artist text and the image path from Constant's statics, posts notification id 2,
 * and hands the image load to Picasso. RadiophonyService.onTaskRemoved cancels that same id.
 */
package com.belnolix.radioding.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Model.Model_Stations;
import com.belnolix.radioding.R;
import com.belnolix.radioding.Utility.ListPreference;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Notification_Service extends IntentService {

    /**
     * onCreate sets this to the system-created instance. An instance that getInstance builds with
     * new has not run onCreate, so its cached fields keep their defaults.
     */
    static public Notification_Service service ;
    Notification foregroundNote  ;
    NotificationCompat.Builder builder  ;
    NotificationManager notificationmanager ;
    /**
     * onCreate overwrites this with the service's current station, which is null until a station
     * has been set.
     */
    static public   Model_Stations data = new Model_Stations();
    List<Model_Stations> list_stations  ;
    RemoteViews remoteViews   ;
    String title = "" ,   radio_name = "" ;
    String img_url = "" ;
    int  bigIconId = 0 ;


    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        data = RadiophonyService.getInstance().getPlayingRadioStation();
        list_stations = ListPreference.getInstance(this).getList(this);
        if(data != null){
            radio_name = data.getStation_name() ;
            img_url = data.getImage_url();
        }
    }

    static public Notification_Service getInstance() {
        if (service == null) {
            service = new Notification_Service();
        }
        return service;
    }


    public Notification_Service() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The notification and Picasso calls run on the main thread instead of the worker thread
        // that onHandleIntent uses.
        Handler uiHandler = new Handler(Looper.getMainLooper());

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                 try {
                     System.out.println("----noti send-----");
                     CustomNotification();
                 }catch (OutOfMemoryError e){
                     System.out.println("---bitmap exception----"+e);

                } catch (Exception e){
                    System.out.println("---Service exception----"+e);

                }

            }
        });
    }

    public void CustomNotification() {

        remoteViews = new RemoteViews(getPackageName(), R.layout.player_noti_layout);
        // Request code 0 with FLAG_UPDATE_CURRENT means each build reuses one broadcast
        // PendingIntent and refreshes its extras.
        Intent switchIntent = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);
        switchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(this, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.putExtra("from","play");
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0,  notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // The icon reflects IS_PLAYING at build time only. Showing a changed state needs another
        // start of this service.
        if(Constant.IS_PLAYING){
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.pause_btn);
        } else {
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.play_btn);
        }
        Constant.NOTIFICATION_CREATED = true;
        // The title line shows the station name, and the second line shows ARTIST_NAME.
        remoteViews.setTextViewText(R.id.tv_title, Constant.RADIO_STATION_NAME);
        remoteViews.setTextViewText(R.id.tv_radiostationname, Constant.ARTIST_NAME);
        builder = new NotificationCompat.Builder(this);

        foregroundNote =   builder
                .setSmallIcon(R.drawable.ic_radio)
                .setTicker(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContent(remoteViews)
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigPictureStyle() )
                .build();

        // The handlers go on the same RemoteViews object that becomes bigContentView below, so the
        // expanded layout carries them.
        remoteViews.setOnClickPendingIntent(R.id.iv_station_img, pendingintent);
        remoteViews.setOnClickPendingIntent(R.id.iv_playpause, pendingPlayPauseIntent);
        foregroundNote.bigContentView  = remoteViews;
        notificationmanager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting again under id 2 replaces the existing notification.
        notificationmanager.notify(2,foregroundNote);

        bigIconId = R.id.iv_station_img;
        // Both branches load LOCAL_URL + IMAGE_URL into iv_station_img. Picasso then re-posts
        // notification 2 with the bitmap once it arrives.
        if (Constant.IMAGE_URL.equalsIgnoreCase("nothing")) {
            Picasso.with(this).load(Constant.LOCAL_URL+Constant.IMAGE_URL).into(remoteViews,bigIconId,2,foregroundNote);
        }else {
            Picasso.with(this).load(Constant.LOCAL_URL+Constant.IMAGE_URL).into(remoteViews,bigIconId,2,foregroundNote);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
