/*
 * Shows birthdays for one date range, chosen by the IMAGE_POSITION extra (today, tomorrow or the
 * next 14 days), beside an expandable side menu of birthday, event and topic entries. onCreate
 * works out the range, builds the request URL and the image options, and fills the side menu.
 * onResume then fetches the SimpleFacebook instance and, only when the user is logged in, gives a
 * fresh BdayImageAdapter and the URL to a BdayLoaderTask. A card layout passed to ShareAll or
 * postPhoto is captured as a bitmap and either offered through a share chooser or published to
 * Facebook, with a notification after a successful post. Menu picks and card sizes pass through
 * static fields in ConstantsMy.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.server.BdayLoaderTask;

@SuppressLint("NewApi")
public class BirthdayView extends Activity {


    /**
     * Replaced by a new adapter on each resume while logged in; the loader task fills it in the
     * background.
     */
    public BdayImageAdapter imgAdapter;

    /**
     * Built once in onCreate with empty-URI and failure placeholders, memory and disk caching and
     * a corner radius of 0, then passed to every BdayImageAdapter.
     */
    DisplayImageOptions options;
    /**
     * Taken from the application object and handed to each BdayLoaderTask.
     */
    public GamePlay currentGame;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private SimpleFacebook mSimpleFacebook;
    private String uid;
    private ProgressDialog mProgress;
    /**
     * Built once in onCreate and reused by every setUIState call.
     */
    private String strUrl;
    ListView listView;

    /**
     * Side menu adapter over listDataHeader and listDataChild; it must exist before startSideMenu
     * runs.
     */
    public ExpandableListAdapter listAdapter;
    public ExpandableListView expListView;
    /**
     * Each title is also the key of its child list in listDataChild.
     */
    public List<String> listDataHeader;
    public HashMap<String, List<String>> listDataChild;

    private ListView ListViewEvents;
    private ListView ListViewTopics;

    private SeparatedListAdapter adapterEvents;
    private SeparatedListAdapter adapterTopics;

    /**
     * Set in onCreate from IMAGE_POSITION; a value other than 0, 1 or 2 leaves topic null and both
     * dates at 0, the epoch.
     */
    String topic;
    long startdate;
    long enddate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_view);
        // 0, 1 and 2 pick today, tomorrow and the 14-day range; a missing key gives 0.
        int pagerPosition = getIntent().getExtras().getInt("ly.recommend.recommendly.IMAGE_POSITION", 0);
        currentGame = ((UILApplication) getApplication()).getCurrentGame();
        long dts = System.currentTimeMillis();
        switch (pagerPosition) {
            case 0:
                topic = "Today's Birthdays";
                startdate = dts;
                enddate = dts;
                break;
            case 1:
                topic = "Tomorrow's Birthdays";
                // One day is 24*60*60*1000 = 86,400,000 ms, so both ends fall on tomorrow's date.
                startdate = dts + (24 * 60 * 60 * 1000);
                enddate = dts + (24 * 60 * 60 * 1000);
                break;
            case 2:
                topic = "All Birthdays";
                startdate = dts;
                // 14 days is 1,209,600,000 ms, which still fits in an int, so the product does not
                // overflow before it is added to the long.
                enddate = dts + ((14 * 24 * 60 * 60 * 1000));
                break;
            default:
                break;
        }
        setTitle(topic);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Custom action bar title in Roboto at 12 * density pixels, i.e. 12dp; at density 2.0 that
        // is 24 px.
        View v = inflater.inflate(R.layout.custom_title, null);
        ((TextView)v.findViewById(R.id.title)).setTypeface(typeFace);
        ((TextView)v.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * getResources().getDisplayMetrics().density);
        ((TextView)v.findViewById(R.id.title)).setTextColor(Color.parseColor("#6d6d6d"));
        ((TextView)v.findViewById(R.id.title)).setText(this.getTitle());
        getActionBar().setCustomView(v);

        // Formatting to calendar dates in the default time zone drops the time of day, so for case
        // 0 both query dates are the same day.
        String DateStart = new SimpleDateFormat("yyyy-MM-dd").format(startdate);
        String DateEnd = new SimpleDateFormat("yyyy-MM-dd").format(enddate);

        uid = ConstantsMy.UserId;
        // Card width and height come from the SETTINGS preferences and are 0 until stored.
        ConstantsMy.bdayCardWidth = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("bdayCardWidth", 0);
        ConstantsMy.bdayCardHeight = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("bdayCardHeight", 0);
        // The user id from ConstantsMy and both dates go in as query parameters; nothing is
        // fetched until setUIState starts the loader.
        strUrl = "http://api.birthdays.example:3000/getbirthdays?user_id=" + uid + "&from=" + DateStart + "&to=" + DateEnd + "&auth_token=YOUR_AUTH_TOKEN";

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();

        listView = (ListView) findViewById(R.id.birthdayList);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        // Order matters: the header and child data must exist before the adapter is built, and the
        // adapter before startSideMenu, which attaches it and reads its group count.
        prepareListData();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, null);
        startSideMenu();

        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Three fixed groups, each keyed by its title to a static list from Constants; a child's index
     * in these lists is what the click handler passes on.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        listDataHeader.add("BIRTHDAYS");
        listDataHeader.add("EVENTS");
        listDataHeader.add("TOPICS");

        listDataChild.put(listDataHeader.get(0), Constants.BdayMenuList);
        listDataChild.put(listDataHeader.get(1), Constants.EventsMain);
        listDataChild.put(listDataHeader.get(2), Constants.TopicsMain);

    }

    /**
     * Attaches the side menu adapter, opens every group and routes each child click to a new
     * screen, finishing this one.
     */
    public void startSideMenu() {

        expListView.setAdapter(listAdapter);

        // Returning false leaves the list's own handling of a group tap, expanding or collapsing
        // it, in place.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        // Expands groups 0 to count-1; with the three headers from prepareListData that is groups
        // 0, 1 and 2.
        int count = listAdapter.getGroupCount();
        for (int position = 1; position <= count; position++)
            expListView.expandGroup(position - 1);

        // ListView Child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int position, long id) {

                // A birthday child restarts this activity with its index as IMAGE_POSITION, so
                // child 1 reopens it on tomorrow's range; this instance then finishes.
                if(groupPosition == 0) {
                    Intent i = new Intent(getApplicationContext(), BirthdayView.class);
                    i.putExtra("ly.recommend.recommendly.IMAGE_POSITION", position);
                    startActivity(i);
                    finish();
                } else if(groupPosition == 1) {
                    // The event or topic index travels in a static ConstantsMy field, not an
                    // intent extra, so the next screen reads it from there.
                    ConstantsMy.SelectedEvent = position;
                    Intent i = new Intent(getApplicationContext(), EventViews.class);
                    startActivity(i);
                    finish();
                } else if(groupPosition == 2) {
                    ConstantsMy.selectedTopic = position;
                    Intent i = new Intent(getApplicationContext(), LoaderView.class);
                    startActivity(i);
                    finish();
                }

                return false;

            }
        });

    }

    private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {


        @Override
        public void onFail(String reason) {
        }

        @Override
        public void onException(Throwable throwable) {
        }

        @Override
        public void onThinking() {
        }

        @Override
        public void onLogin() {
        }

        @Override
        public void onNotAcceptingPermissions() {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume before setUIState, which needs it to check the login state.
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        setUIState();
        applyScrollListener();
    }

    /**
     * Parses the three strings, sets them as year, month and day on a Calendar in the default time
     * zone with the hour, minute, second and millisecond zeroed, and returns whole seconds since
     * the epoch as an int; a non-numeric string throws NumberFormatException.
     */
    private int componentTimeToTimestamp(String year,
                                         String month, String day) {

        int Myyear = Integer.parseInt(year);
        int Mymonth = Integer.parseInt(month);
        int Myday = Integer.parseInt(day);


        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Myyear);
        c.set(Calendar.MONTH, Mymonth);
        c.set(Calendar.DAY_OF_MONTH, Myday);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return (int) (c.getTimeInMillis() / 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SimpleFacebook sees the result first so it can handle replies to requests it started
        // from this activity.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUIState() {

        // When logged out nothing loads and the list keeps its current adapter; when logged in,
        // each call makes a new adapter and a new task downloading from strUrl.
        if (mSimpleFacebook.isLogin()) {
            imgAdapter = new BdayImageAdapter(this, options, imageLoader);
            imgAdapter.clear();
            listView.setAdapter(imgAdapter);
            BdayLoaderTask downloadTask = new BdayLoaderTask(currentGame, imgAdapter);
            downloadTask.execute(strUrl);
            hideDialog();
        }
    }

    private void showDialog(String msg) {
    }

    private static final int HELLO_ID = 1;

    /**
     * Posts under the fixed id HELLO_ID, so a later successful post replaces the earlier
     * notification instead of adding another.
     */
    private void CardPosted() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "Birthday card posted successfully";
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        Context context = getApplicationContext();
        CharSequence contentTitle = "Status";
        CharSequence contentText = "Birthday card posted successfully.";
        Intent notificationIntent = new Intent();
        // Wraps an empty intent to supply the content intent that setLatestEventInfo takes.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        nm.notify(HELLO_ID, notification);

    }

    private void hideDialog() {
    }

    /**
     * Requests the logged-in profile; every outcome except onThinking calls hideDialog, and the
     * profile itself is not kept.
     */
    private void getProfileExample() {
        SimpleFacebook.OnProfileRequestListener onProfileRequestListener = new SimpleFacebook.OnProfileRequestListener() {
            @Override
            public void onThinking() {
            }

            @Override
            public void onException(Throwable throwable) {
                hideDialog();
            }

            @Override
            public void onFail(String reason) {
                hideDialog();
            }

            @Override
            public void onComplete(Profile response) {
                hideDialog();
            }
        };
        mSimpleFacebook.getProfile(onProfileRequestListener);
    }

    public void showToast(String msg) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with toast_layout_root as parent, then shown centred vertically, 100 px down,
        // for the long duration.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById( R.id.toast_layout_root ));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Captures the card layout as a bitmap, writes it to share.png in the external cache,
     * overwriting any earlier card, and offers it to a share chooser as a file URI.
     */
    public void ShareAll(RelativeLayout nv, int position,  String selected) {

        showToast("Generating birthday card");
        Bitmap b = Utils.takeScreenshotRView(nv);

        File sharefile = new File(getApplicationContext().getExternalCacheDir(), "share.png");

        try {
            FileOutputStream out = new FileOutputStream(sharefile);
            boolean written = b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // compress reports failure by returning false rather than throwing, so that case joins
            // the IOException path, which shows an error toast and returns before the share
            // intent.
            if (!written) throw new IOException("The share image was not written");

        } catch (IOException ex) {
            showToast("Could not share this card");
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));

        // Any exception from starting the chooser is caught and dropped, so the method ends
        // without a message.
        try {
            startActivity(Intent.createChooser(share, "Share photo"));
        } catch (Exception e) {

        }

    }

    /**
     * Publishes a bitmap of the card layout with selected as its description; on success
     * CardPosted raises the notification, while a failure or exception is only logged.
     */
    public void postPhoto(RelativeLayout nv, int position,  String selected) {

        showToast("Posting to Facebook");
        Bitmap b = Utils.takeScreenshotRView(nv);
        Photo photo = new Photo(b);
        photo.addDescription(selected);
        mSimpleFacebook.publish(photo, new SimpleFacebook.OnPublishListener() {

            @Override
            public void onFail(String reason) {
                hideDialog();
                Log.w("SS", "Failed to publish");
            }

            @Override
            public void onException(Throwable throwable) {
                hideDialog();
                Log.e("sss", "Bad thing happened", throwable);
            }

            @Override
            public void onThinking() {
                showDialog("Loading");
            }

            @Override
            public void onComplete(String response) {
                CardPosted();
            }
        });

    }

    /**
     * Only logs scroll events; the listener is set again on each resume.
     */
    private void applyScrollListener() {
        Log.d("onResume Data", "onResume Scroll listner");
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("onResume Data", "Scroll End");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("onResume Data", "Scrollinnggg End");
            }
        });
    }

    /**
     * Tags the photo with the user id at position in Constants.BdayUserId, so position must be a
     * valid index there; on success a short toast reports it.
     */
    public void addTagToPhoto(String photoId, int position) {

        mSimpleFacebook.addPhotoTag(photoId, Constants.BdayUserId.get(position), new SimpleFacebook.OnPhotoTagListener() {

            @Override
            public void onFail(String reason) {
                hideDialog();
                Log.w("SS", "Failed to publish");
            }

            @Override
            public void onException(Throwable throwable) {
                hideDialog();
                Log.e("sss", "Bad thing happened", throwable);
            }

            @Override
            public void onThinking() {
                showDialog("Laoding");
            }

            @Override
            public void onComplete(String response) {
                hideDialog();
                Log.e("sss", "Bad thing happened > " + response);
                Toast.makeText(getApplicationContext(), "Published successfully.", Toast.LENGTH_SHORT).show();
            }
        });


    }


}
