/*
 * Builds five greeting cards for a stored event. On each card the user picks an image, edits a
 * caption and ticks friends to tag, then shares, queues or posts the card through VdayPostApi.
 * onCreate builds the image options and calls startLoad, which reloads friend lists from
 * SharedPreferences JSON and builds every card. Per-card state sits in arrays and a map indexed by
 * card position 0 to 4, and the buttons read that position back from text kept in each card. The
 * friend picker sets currentSlot before it opens, and startNewAdd reads it to find which card gets
 * the chosen friend.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.helper.VdayPostApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the card screen. The friend-list fields are static, so every instance shares them,
 * and startLoad clears them before refilling so a new instance does not inherit entries from an
 * earlier one.
 */
@SuppressLint("NewApi")
public class VdaySpecial extends ActionBarActivity {

    /**
     * Passed to every ImagePagerAdapter, which keeps it but takes its page count and image URLs
     * from Constants.SpecialEImages.
     */
    static ArrayList<String> ContentList = new ArrayList<String>();

    static ArrayList<String> TitleList = new ArrayList<String>();
    /**
     * Names and ids loaded in parallel from the stored "FamilyData" array and shown on card 1.
     * Index k of FdataName belongs to index k of FdataId, and startNewAdd appends to both together
     * to keep them aligned.
     */
    static ArrayList<String> FdataName = new ArrayList<String>();
    static ArrayList<String> FdataId = new ArrayList<String>();
    /**
     * Parallel name and id lists from the stored "WorkData" array, shown on card 3.
     */
    static ArrayList<String> WorkdataName = new ArrayList<String>();
    static ArrayList<String> WorkdataId = new ArrayList<String>();
    /**
     * Parallel name and id lists from the stored "ClosedFData" array, shown on card 2.
     */
    static ArrayList<String> CloseddataName = new ArrayList<String>();
    static ArrayList<String> CloseddataId = new ArrayList<String>();
    /**
     * Parallel name and id lists from the stored "ClassMatesFData" array, shown on card 4.
     */
    static ArrayList<String> ClassdataName = new ArrayList<String>();
    static ArrayList<String> ClassdataId = new ArrayList<String>();

    /**
     * Names and ids from the stored "FbFriends" array. They are read without the 10-entry cap that
     * the per-card lists get.
     */
    static ArrayList<String> fbFnames = new ArrayList<String>();
    static ArrayList<String> fbFIds = new ArrayList<String>();

    PagerContainer mContainer;
    ArrayAdapter<String> adapter;
    /**
     * Adapter behind the friend picker list. startFriendList rebuilds it each time the picker
     * opens, and the search watcher filters through it.
     */
    PlanetAdapter aAdpt;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Assigned in startLoad. The helper getters further down open the same "SETTINGS" file on
     * their own and do not use this field.
     */
    SharedPreferences settings;
    /**
     * Event index read from "EventSelectedId". It selects the screen title from
     * Constants.EventsMain and is sent with every postCard call.
     */
    int pagerPosition;
    /**
     * Rounded-corner options for friend and special-person pictures. A placeholder shows while
     * loading and when the URL is empty or fails.
     */
    DisplayImageOptions options;
    /**
     * Fade-in options for the card images shown in each card's pager.
     */
    DisplayImageOptions cardOptions;
    /**
     * Options without placeholders, used only by TourPagerAdapter.
     */
    DisplayImageOptions tourOptions;

    Typeface typeFaced;
    /**
     * Index (0 to 4) of the card that last opened the friend picker. It is set just before
     * startFriendList and read later by startNewAdd.
     */
    int currentSlot;
    final String familyMentions="";
    final String closedMentions="";
    final String workMentions="";
    final String educationMentions="";
    /**
     * Pager page currently chosen on each card. Both post actions send it as the card id.
     */
    int[] selectedCard=new int[5];
    /**
     * Number of friend boxes on cards 1 to 4. startNewAdd increments it and uses the new count
     * minus one as the insertion index for the added box.
     */
    int[] SlotsCounts=new int[5];
    /**
     * Ticked ids for each card index from 1 to 4; card 0 has no entry. Box listeners captured
     * these exact list objects, so startNewAdd must fetch them from here rather than create new
     * ones.
     */
    HashMap<Integer, ArrayList<String>> selectedIds=new HashMap<Integer, ArrayList<String>>();

    /**
     * captionsText holds the latest caption per card, read when posting or sharing. MentionTags
     * holds, per card, the comma-joined ids to tag; for card 0 this is a single id. "Caption" is
     * only the starting value.
     */
    final String[] captionsText=new String[]{"Caption","Caption","Caption","Caption","Caption"};
    final String[] MentionTags=new String[]{"Caption","Caption","Caption","Caption","Caption"};
    RelativeLayout tourBox;
    /**
     * Overlay holding the friend search list. Its visibility decides whether Back and the Home
     * arrow close it or leave the screen.
     */
    LinearLayout friendPicker;
    /**
     * Event title, also used in the "Generating ... Card" toasts.
     */
    String topic;
    ArrayList<HashMap<String, String>> productList;
    EditText inputSearch;
    /**
     * Friend entries for the picker. startLoad clears it and refills it from "FbFriends".
     */
    List<Planet> planetsList=new ArrayList<Planet>();
    private ListView lv;
    /**
     * Order matters here. The options must exist before startLoad, which displays pictures with
     * them, and friendPicker must be found before any picker listener can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vday_view);

        // Must come before the title lookup below, which indexes Constants.EventsMain with this
        // value.
        pagerPosition=getEvid();

        DataPuller.SideBarPuller(getApplicationContext());
        DataPuller.PullerSpecial(getApplicationContext());

        topic=Constants.EventsMain.get(pagerPosition);
        setTitle(topic);
        // The Home arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TitleList.add("Celebrate your love for a Special Someone");
        TitleList.add("Valentine's wishes for your Family");
        TitleList.add("Spread the Valentine's cheer among your Friends");
        TitleList.add("A dash of love for your Colleagues");
        TitleList.add("Let your Classmates know you love them");

        // RGB_565 uses two bytes per pixel instead of four and keeps no alpha channel, which is
        // enough for opaque photos.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dfvpic) // resource
                .showImageForEmptyUri(R.drawable.bday_pholder) // resource
                .showImageOnFail(R.drawable.bday_pholder) // resource
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        tourOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        cardOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bday_pholder) // resource
                .showImageForEmptyUri(R.drawable.bday_pholder) // resource
                .showImageOnFail(R.drawable.bday_pholder) // resource
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        friendPicker=(LinearLayout)findViewById(R.id.fselector);
        tourBox=(RelativeLayout)findViewById(R.id.takeTour);
        // Builds all five cards. It runs last because it needs options and friendPicker, both set
        // above.
        startLoad();

    }

    @Override
    public void onResume(){
        super.onResume();
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        // In the Measurement Protocol, &t is the hit type and &cd is the screen name.
        hitParameters.put("&t", "appview");
        hitParameters.put("&cd", "Vday Screen");
        tracker.send(hitParameters);

    }

    /**
     * Reads stored data into the static lists, then builds five cards into mainLayout. The clears
     * come first because the static lists would otherwise still hold entries from an earlier run.
     */
    private void startLoad() {

        FdataName.clear();
        FdataId.clear();
        WorkdataName.clear();
        WorkdataId.clear();
        CloseddataName.clear();
        CloseddataId.clear();
        ClassdataName.clear();
        ClassdataId.clear();
        fbFnames.clear();
        fbFIds.clear();
        planetsList.clear();

        settings=getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // Stored card photo size. Both values are 0 when the keys were never saved.
        ConstantsMy.bdayCardWidth=settings.getInt("bdayCardWidthVday", 0);
        ConstantsMy.bdayCardHeight=settings.getInt("bdayCardHeightVday", 0);


        // When the key is absent, the empty default is not a JSON array, so parsing throws, the
        // catch logs it and the family lists stay empty.
        String fdatas=settings.getString("FamilyData", "");
        JSONArray json;
        try {
            json = new JSONArray(fdatas);
            int limit=0;
            // Only the first 10 entries are kept. For example, 15 stored entries give 10, and 4
            // stored entries give 4.
            if(json.length()>10){
                limit=10;
            }else{
                limit=json.length();
            }
            for (int i = 0; i < limit; i++) {
                JSONObject c = json.getJSONObject(i);
                FdataName.add(c.getString("name"));
                FdataId.add(c.getString("id"));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // The default is "[]", so a missing key parses to an empty array with no exception. Every
        // entry is read, not just the first 10.
        String ffdata=settings.getString("FbFriends", "[]");

        JSONArray jsonff;
        try {
            jsonff = new JSONArray(ffdata);

            // Each entry feeds three lists at once: fbFnames, fbFIds and the picker's planetsList.
            for (int i = 0; i < jsonff.length(); i++) {
                JSONObject c = jsonff.getJSONObject(i);
                fbFnames.add(c.getString("name"));
                fbFIds.add(c.getString("id"));
                // planetsList is the source for the friend search list opened by startFriendList.
                planetsList.add(new Planet(c.getString("name"),c.getString("id")));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        String fdatasw=settings.getString("WorkData", "");
        JSONArray jsonw;
        try {
            jsonw = new JSONArray(fdatasw);

            int limit=0;
            if(jsonw.length()>10){
                limit=10;
            }else{
                limit=jsonw.length();
            }

            for (int i = 0; i < limit; i++) {
                JSONObject cw = jsonw.getJSONObject(i);
                WorkdataName.add(cw.getString("name"));
                WorkdataId.add(cw.getString("id"));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        String fdataswc =settings.getString("ClosedFData", "");
        JSONArray jsonwc;

        try {
            jsonwc = new JSONArray(fdataswc);
            int limit=0;

            if(jsonwc.length()>10){
                limit=10;
            }else{
                limit=jsonwc.length();
            }

            for (int i = 0; i < limit; i++) {
                JSONObject cwc = jsonwc.getJSONObject(i);
                CloseddataName.add(cwc.getString("name"));
                CloseddataId.add(cwc.getString("id"));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        String fdataswcm =settings.getString("ClassMatesFData", "");

        // Checked before parsing, so a missing key skips the parse instead of reaching the catch.
        if(!fdataswcm.equals("")){
            JSONArray jsonwcm;
            try {
                jsonwcm = new JSONArray(fdataswcm);

                int limit=0;

                if(jsonwcm.length()>10){
                    limit=10;
                }else{
                    limit=jsonwcm.length();
                }

                for (int i = 0; i < limit; i++) {
                    JSONObject cwcm = jsonwcm.getJSONObject(i);
                    ClassdataName.add(cwcm.getString("name"));
                    ClassdataId.add(cwcm.getString("id"));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The scroll view takes focus ahead of its descendants on touch. Pulling focus off a
        // caption box fires that box's focus listener, which rewrites the stored caption.
        ScrollView view = (ScrollView) findViewById(R.id.mainScroll);
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Returns false so the touch still scrolls after focus has been requested.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.mainLayout);

        // Card 0 holds the single special person. Cards 1 to 4 show the lists loaded from
        // FamilyData, ClosedFData, WorkData and ClassMatesFData, in that order.
        for(int i=0;i<5;i++) {

            final  VdayCardHolder ncard=new VdayCardHolder(this);
            // Added in index order. startNewAdd later finds a card with getChildAt(currentSlot),
            // so card i has to stay child i of mainLayout.
            linearLayout.addView(ncard);
            // Ids run from 1 to 5, and the card's pager gets the same number below.
            ncard.setId(i + 1);
            ncard.initHeader();
            RelativeLayout imageItemd = (RelativeLayout) ncard.findViewById(R.id.dataBoxdf);
            HorizontalScrollView hscroll=(HorizontalScrollView) ncard.findViewById(R.id.scrollView);
            typeFaced = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

            TextView titleTextsm = (TextView) ncard.findViewById(R.id.specialSm);
            ImageView iconImgSM = (ImageView) ncard.findViewById(R.id.imageSm);
            // Copied into a final variable so the listeners below keep this card's index after the
            // loop moves on.
            final int cardIndex=i;
            // Image-pager type: "special" for card 0 and "others" otherwise, matching the vtype
            // that the post actions send.
            final String ctype;
            if (i == 0) {

                // Stored special person. Both values are empty strings when none was chosen.
                String withName = settings.getString("RSWithName", "");
                String withId = settings.getString("RSWithId", "");
                // The tag is taken from the stored id before the default below replaces an empty
                // one. An empty or missing stored id therefore leaves the tag empty, and the
                // default id is used only to fetch a picture.
                MentionTags[i] = withId;

                // The picker opens from this card when no special person is stored.
                if (withId.equals("")) {

                    titleTextsm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            friendPicker.setVisibility(View.VISIBLE);
                            currentSlot = cardIndex;
                            startFriendList();
                        }
                    });

                    iconImgSM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            friendPicker.setVisibility(View.VISIBLE);
                            currentSlot = cardIndex;
                            startFriendList();
                        }
                    });

                    withId = "100000000000001";
                }
                // The displayed name falls back to a prompt when no name is stored.
                if (withName.equals(""))
                    withName = "Select Someone Special";

                imageItemd.setVisibility(View.VISIBLE);
                titleTextsm.setText(withName);
                titleTextsm.setTypeface(typeFaced);
                // Public Facebook Graph picture URL for the id.
                String fPic = "http://graph.facebook.com/" + withId + "/picture";
                imageLoader.displayImage(fPic, iconImgSM, options, null);
                ctype = "special";
            } else {

                hscroll.setVisibility(View.VISIBLE);
                final LinearLayout slin=(LinearLayout) ncard.findViewById(R.id.scrollViewBox);
                if (i ==1) {
                    // Equals the loaded list size, at most 10 because of the cap in the load step
                    // above.
                    int count = FdataName.size();

                    if (count > 10) {
                        for(int m=10; m < FdataName.size(); m++){
                            FdataName.remove(m);
                            FdataId.remove(m);
                        }
                        count = 10;
                    }

                    // Recorded so startNewAdd can insert a picked friend after the boxes that
                    // already exist.
                    SlotsCounts[i]=count;

                    // Ids ticked in this card. The box listeners, the search button and the boxes
                    // added from the picker share this list, and it starts empty, so nobody is
                    // tagged until a box is tapped.
                    final ArrayList<String> selectedId = new ArrayList<String>();
                    selectedIds.put(i, selectedId);

                    // Builds one tappable box per stored friend, inserted at index d so the boxes
                    // stay in list order ahead of slin's other children.
                    for (int d = 0; d < count; d++) {

                        VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                        slin.addView(ubcard, d);
                        ubcard.initHeader();
                        ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                        String friendPicUrl = "http://graph.facebook.com/" + FdataId.get(d) + "/picture";
                        imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                        final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                        friendNameText.setText(FdataName.get(d));

                        friendNameText.setTypeface(typeFaced);


                        final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                        final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                        // Id captured per box, so its listener removes or adds exactly this
                        // friend.
                        final String sfid=FdataId.get(d);
                        rclick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The tick's visibility is the box's selected state, and the id
                                // list is kept in step with it on every tap.
                                if (ticked.getVisibility() == View.VISIBLE) {
                                    ticked.setVisibility(View.GONE);
                                    selectedId.remove(sfid);

                                } else {
                                    if(selectedId.size()>10){
                                        showToast("You've tagged 10 friends already");
                                    }else{
                                        ticked.setVisibility(View.VISIBLE);
                                        selectedId.add(sfid);
                                    }

                                }
                                // Rebuilt after every tap, so MentionTags[cardIndex] always mirrors
                                // selectedId as a comma-joined id list. An empty selection gives
                                // an empty string.
                                MentionTags[cardIndex]= TextUtils.join(",", selectedId);

                            }
                        });

                    }

                    // The search box sits in the same scroll row and opens the picker for this
                    // card.
                    RelativeLayout vfSearch=(RelativeLayout)slin.findViewById(R.id.vfSearch);
                    vfSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");
                            }else{
                                friendPicker.setVisibility(View.VISIBLE);
                                // Set before startFriendList so that startNewAdd, which runs when
                                // a row is tapped, adds the friend to this card.
                                currentSlot=cardIndex;
                                startFriendList();
                            }
                        }
                    });

                }else if(i==2){

                    // Same layout and tap rules as card 1, fed from the ClosedFData lists.
                    int count = CloseddataName.size();

                    if (count > 10) {
                        count = 10;
                    }

                    SlotsCounts[i]=count;

                    final ArrayList<String> selectedId = new ArrayList<String>();
                    selectedIds.put(i, selectedId);

                    for (int d = 0; d < count; d++) {

                        VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                        slin.addView(ubcard, d);
                        ubcard.initHeader();
                        ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                        String friendPicUrl = "http://graph.facebook.com/" + CloseddataId.get(d) + "/picture";
                        imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                        final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                        friendNameText.setText(CloseddataName.get(d));

                        friendNameText.setTypeface(typeFaced);


                        final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                        final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                        final String sfid=CloseddataId.get(d);

                        rclick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (ticked.getVisibility() == View.VISIBLE) {
                                    ticked.setVisibility(View.GONE);
                                    selectedId.remove(sfid);

                                } else {

                                    if(selectedId.size()>10){
                                        showToast("You've tagged 10 friends already");
                                    }else{
                                        ticked.setVisibility(View.VISIBLE);
                                        selectedId.add(sfid);
                                    }
                                }

                                MentionTags[cardIndex]= TextUtils.join(",", selectedId);

                            }
                        });

                    }
                    RelativeLayout vfSearch=(RelativeLayout)slin.findViewById(R.id.vfSearch);
                    vfSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");
                            }else{
                                friendPicker.setVisibility(View.VISIBLE);
                                currentSlot=cardIndex;
                                startFriendList();
                            }
                        }
                    });

                }else if(i==3){

                    // Same layout and tap rules as card 1, fed from the WorkData lists.
                    int count = WorkdataName.size();

                    if (count > 10) {
                        for(int m=10; m < WorkdataName.size(); m++){
                            WorkdataName.remove(m);
                            WorkdataId.remove(m);
                        }
                        count = 10;
                    }

                    SlotsCounts[i]=count;

                    final ArrayList<String> selectedId = new ArrayList<String>();
                    selectedIds.put(i, selectedId);

                    for (int d = 0; d < count; d++) {

                        VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                        slin.addView(ubcard, d);
                        ubcard.initHeader();
                        ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                        String friendPicUrl = "http://graph.facebook.com/" + WorkdataId.get(d) + "/picture";
                        imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                        final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                        friendNameText.setText(WorkdataName.get(d));

                        friendNameText.setTypeface(typeFaced);


                        final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                        final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                        final String sfid=WorkdataId.get(d);
                        rclick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (ticked.getVisibility() == View.VISIBLE) {
                                    ticked.setVisibility(View.GONE);
                                    selectedId.remove(sfid);

                                } else {

                                    if(selectedId.size()>10){
                                        showToast("You've tagged 10 friends already");
                                    }else{
                                        ticked.setVisibility(View.VISIBLE);
                                        selectedId.add(sfid);
                                    }
                                }

                                MentionTags[cardIndex]= TextUtils.join(",", selectedId);

                            }
                        });

                    }
                    RelativeLayout vfSearch=(RelativeLayout)slin.findViewById(R.id.vfSearch);
                    vfSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");
                            }else{
                                friendPicker.setVisibility(View.VISIBLE);
                                currentSlot=cardIndex;
                                startFriendList();
                            }
                        }
                    });

                }else if(i==4){

                    // Same layout and tap rules as card 1, fed from the ClassMatesFData lists.
                    int count = ClassdataName.size();
                    if (count > 10) {

                        for(int m=10; m < ClassdataName.size(); m++){
                            ClassdataName.remove(m);
                            ClassdataId.remove(m);
                        }
                        count = 10;
                    }
                    SlotsCounts[i]=count;
                    final ArrayList<String> selectedId = new ArrayList<String>();
                    selectedIds.put(i, selectedId);
                    for (int d = 0; d < count; d++) {

                        VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                        slin.addView(ubcard, d);
                        ubcard.initHeader();
                        ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                        String friendPicUrl = "http://graph.facebook.com/" + ClassdataId.get(d) + "/picture";
                        imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                        final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                        friendNameText.setText(ClassdataName.get(d));

                        friendNameText.setTypeface(typeFaced);


                        final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                        final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                        final String sfid=ClassdataId.get(d);
                        rclick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (ticked.getVisibility() == View.VISIBLE) {
                                    ticked.setVisibility(View.GONE);
                                    selectedId.remove(sfid);

                                } else {

                                    if(selectedId.size()>10){
                                        showToast("You've tagged 10 friends already");
                                    }else{
                                        ticked.setVisibility(View.VISIBLE);
                                        selectedId.add(sfid);
                                    }
                                }

                                MentionTags[cardIndex]= TextUtils.join(",", selectedId);

                            }
                        });

                    }
                    RelativeLayout vfSearch=(RelativeLayout)slin.findViewById(R.id.vfSearch);
                    vfSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");
                            }else{
                                friendPicker.setVisibility(View.VISIBLE);
                                currentSlot=cardIndex;
                                startFriendList();
                            }
                        }
                    });

                }

                // All four list cards share the "others" type.
                ctype = "others";
            }

            RelativeLayout postnowb = (RelativeLayout) ncard.findViewById(R.id.layout_bottom);
            // The caption box is created in code and added to the card's bottom layout.
            final EditText textContent = new EditText(this);
            postnowb.addView(textContent);
            textContent.setBackgroundDrawable(null);
            // The length filter drops input beyond 140 characters, and equal min and max lines
            // keep the box exactly three lines tall.
            int maxLength = 140;
            textContent.setMaxLines(3);
            textContent.setMinLines(3);
            textContent.setTextColor(Color.parseColor("#444444"));
            textContent.setTextSize(16);
            textContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
            textContent.setTypeface(typeFaced);

            final RelativeLayout postnow = (RelativeLayout) ncard.findViewById(R.id.postNow);
            final TextView viewPost = (TextView) ncard.findViewById(R.id.viewPostion);
            // Stores the card index (0–4) as text. All three button handlers parse it back with
            // Integer.parseInt to index selectedCard, captionsText and MentionTags, so it must
            // stay a plain integer.
            viewPost.setText(String.valueOf(i));

            // All five cards share the same three listener objects. Each handler works out its
            // card from the tapped view.
            RelativeLayout shareAll = (RelativeLayout) ncard.findViewById(R.id.shareall);
            RelativeLayout postToQ = (RelativeLayout) ncard.findViewById(R.id.button1);
            postnow.setOnClickListener(postNowAction);
            postToQ.setOnClickListener(postToQAction);
            shareAll.setOnClickListener(ShareAll);


            TextView titleText = (TextView) ncard.findViewById(R.id.textView4);
            ImageView iconImg = (ImageView) ncard.findViewById(R.id.imageView1);
            titleText.setText(Constants.SpecialETitles.get(i));
            titleText.setTypeface(typeFaced);
            titleText.setTextColor(Color.parseColor("#6d6d6d"));
            // Icon looked up by name, vday_0 to vday_4, so each card shows its own drawable.
            final int iconResId = getResources().getIdentifier("ly.recommend.recommendly:drawable/vday_" + i, null, null);
            iconImg.setImageResource(iconResId);

            // Photo area sized from the card dimensions read at the start of startLoad.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ncard.findViewById(R.id.photoPut).getLayoutParams();
            params.width=ConstantsMy.bdayCardWidth;
            params.height=ConstantsMy.bdayCardHeight;
            // Starting page for this card's pager, also stored below as the card's selected image.
            int randomCard = Utils.getRandVcars()+1;
            String caption=Utils.RandomSpecialECaption();

            selectedCard[i]=randomCard;
            textContent.setText(caption);
            // Assigned directly because the TextWatcher is attached only after this setText, so it
            // does not see the first caption.
            captionsText[i]=caption;

            // On losing focus, the text is set to itself and the caret is moved to the end. The
            // setText also runs the TextWatcher again, so captionsText[cardIndex] is rewritten with the
            // final text.
            textContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText etxt = (EditText) v;
                        textContent.setText(etxt.getText().toString());
                        int textLength = etxt.getText().length();
                        textContent.setSelection(textLength, textLength);
                    }
                }
            });


            textContent.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                // Fires on user edits and also on every setText, including the random caption set
                // on page change. captionsText[cardIndex] therefore always matches what the box shows.
                @Override
                public void afterTextChanged(Editable s) {
                    captionsText[cardIndex]=s.toString();


                }
            });

            final ViewPager pager = (ViewPager) ncard.findViewById(R.id.pagerMain);

            // Each card gets its own adapter carrying its type.
            ImagePagerAdapter adapter = new ImagePagerAdapter(ContentList,ctype);

            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                // This method will be invoked when a new page becomes selected.
                @Override
                public void onPageSelected(int position) {
                    // Only the page index is kept. It is sent as the card id when posting.
                    selectedCard[cardIndex]=position;
                    String caption=Utils.RandomSpecialECaption();
                    // A new random caption replaces the text, and the TextWatcher copies it into
                    // captionsText.
                    textContent.setText(caption);

                }
            });
            pager.setId(i+1);
            pager.setAdapter(adapter);
            // A negative margin makes neighbouring pages overlap by 15 pixels.
            pager.setPageMargin(-15);
            // Called after setAdapter, since the pager needs its adapter attached to move to a
            // page.
            pager.setCurrentItem(randomCard);

        }

    }


    //Share All




    private View.OnClickListener ShareAll = new View.OnClickListener() {

        // Shares the tapped card's photo area and caption through VdayPostApi.ShareAllV.
        @Override
        public void onClick(View v) {
            // Without a connection, only a dialog appears, and nothing is marked or sent.
            if (!Utils.CheckInternet(VdaySpecial.this)) {
                new AlertDialog.Builder(VdaySpecial.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("No Connection")
                        .setMessage("Please check your data connection")
                        .setNegativeButton("Ok", null).show();

            } else {

                // Climbs to the fourth ancestor of the tapped view, the card root that holds
                // viewPostion. This depends on the button being nested exactly this deep in the
                // card layout, and a change there breaks the casts or the lookups.
                final RelativeLayout li=(RelativeLayout) v.getParent().getParent();
                RelativeLayout liw=(RelativeLayout)li.getParent();
                RelativeLayout liws=(RelativeLayout)liw.getParent();
                final ImageView shareIcon=(ImageView)liws.findViewById(R.id.mainImages);
                final TextView shareText=(TextView)liws.findViewById(R.id.LodingText);
                // Marks the share button in the done colour before the work starts.
                int newColor=getResources().getColor(R.color.buttonDone);
                shareText.setTextColor(getResources().getColor(R.color.buttonDone));
                shareIcon.setColorFilter(newColor,PorterDuff.Mode.SRC_ATOP);
                TextView viewPost=(TextView)liws.findViewById(R.id.viewPostion);
                String id=viewPost.getText().toString();
                final int position=Integer.parseInt(id);

                // The photo area view itself is passed to the share call.
                final RelativeLayout currentImageView=(RelativeLayout)liws.findViewById(R.id.photoPut);

                // Read now on the main thread, so the worker gets the caption as it was at the
                // time of the tap.
                final String captionText=captionsText[position];

                showToastShort("Generating "+topic+ " Card....");

                // Runs off the main thread, waits 2 seconds, then shares. Failures are only
                // logged, and the button stays marked.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            VdayPostApi.ShareAllV(VdaySpecial.this,currentImageView,position,captionText);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // start thread
                thread.start();

            }
        }

    };


    //Post To Qs




    private View.OnClickListener postToQAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Queues the tapped card for later through VdayPostApi.postCard. Without a connection,
            // only the dialog appears.
            if (!Utils.CheckInternet(VdaySpecial.this)) {
                new AlertDialog.Builder(VdaySpecial.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("No Connection")
                        .setMessage("Please check your data connection")
                        .setNegativeButton("Ok", null).show();

            } else {
                // Same fourth-ancestor walk to the card root as in ShareAll.
                final RelativeLayout li=(RelativeLayout) v.getParent().getParent();
                RelativeLayout liw=(RelativeLayout)li.getParent();
                RelativeLayout liws=(RelativeLayout)liw.getParent();

                TextView viewPost=(TextView)liws.findViewById(R.id.viewPostion);

                ImageView queueIcon=(ImageView)liws.findViewById(R.id.mainImageds);
                TextView queueText=(TextView)liws.findViewById(R.id.postQText);
                int newColor=getResources().getColor(R.color.buttonDone);
                // The label and icon switch to the done state as soon as the tap is accepted,
                // before the request runs.
                queueText.setText("Que'd");
                queueText.setTextColor(getResources().getColor(R.color.buttonDone));
                queueIcon.setColorFilter(newColor,PorterDuff.Mode.SRC_ATOP);

                String id=viewPost.getText().toString();
               final int position=Integer.parseInt(id);

                // Page index of the image chosen in this card's pager.
                final int sid=selectedCard[position];

                // Card 0 is sent as "special" and every other card as "others".
                String vtype;
                if(position==0)
                    vtype="special";
                else
                    vtype="others";
                final String vtypes=vtype;

               final String captionText=captionsText[position];
                // Both ids are empty strings when they were never stored.
                final String uid=getFbUserId();
                final String recoid=getUserRecoId();

                // Comma-joined ids, or an empty string when nothing is ticked.
                final String mentions=MentionTags[position];
                showToastShort("Generating "+topic +" Card....");



                // Every value the thread uses was copied into final variables above, so the worker
                // reads no shared arrays.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            // "schedule" mode queues the card; postNowAction sends the same call
                            // with "now".
                            VdayPostApi.postCard(VdaySpecial.this,"schedule", uid, captionText, sid, mentions,recoid,vtypes,pagerPosition);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // start thread
                thread.start();
            }
        }

    };

    //Post Now
    private View.OnClickListener postNowAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Posts the tapped card at once. The flow matches postToQAction except for the labels
            // and the "now" mode.
            if (!Utils.CheckInternet(VdaySpecial.this)) {
                new AlertDialog.Builder(VdaySpecial.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("No Connection")
                        .setMessage("Please check your data connection")
                        .setNegativeButton("Ok", null).show();

            } else {
                final RelativeLayout li=(RelativeLayout) v.getParent().getParent();
                RelativeLayout liw=(RelativeLayout)li.getParent();
                RelativeLayout liws=(RelativeLayout)liw.getParent();

                // Looks up viewPostion under the tapped view itself. ShareAll and
                // postToQAction search the card root instead.
                TextView viewPost=(TextView)v.findViewById(R.id.viewPostion);

                // The label and icon are found from the card root, as with the other buttons.
                ImageView postIcon=(ImageView)liws.findViewById(R.id.mainImagedds);
                TextView postText=(TextView)liws.findViewById(R.id.postNText);
                int newColor=getResources().getColor(R.color.buttonDone);
                postText.setText("Posted");
                postText.setTextColor(getResources().getColor(R.color.buttonDone));
                postIcon.setColorFilter(newColor,PorterDuff.Mode.SRC_ATOP);

                String id=viewPost.getText().toString();
                int position=Integer.parseInt(id);

                String vtype;
                if(position==0)
                    vtype="special";
                else
                    vtype="others";
                final String vtypes=vtype;

                // Page index chosen in this card's pager, sent as the card id.
                final int sid=selectedCard[position];

                final String captionText=captionsText[position];
                final String uid=getFbUserId();
                final String recoid=getUserRecoId();
                final String mentions=MentionTags[position];
                showToastShort("Generating "+topic+" Card....");

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            VdayPostApi.postCard(VdaySpecial.this, "now", uid, captionText, sid, mentions,recoid,vtypes,pagerPosition);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // start thread
                thread.start();

            }
        }

    };


    // Custom Toast




    public void showToastShortOnUiThread(final String msg) {
        // Posting to the main thread lets worker threads call this, since inflating views and
        // showing a Toast need the UI thread.
        VdaySpecial.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText(msg);

                Toast toast = new Toast(getApplicationContext());
                // Centred vertically and shifted 100 pixels down.
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });

    }


    /**
     * Same custom toast as showToastShortOnUiThread but built directly, so it must be called on
     * the main thread.
     */
    public void showToastShort(final String msg) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }



    //FUnctions
    public boolean checkTour(){
        // Returns true when the key has never been stored.
        SharedPreferences prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return prefs.getBoolean("TourState", true);

    }

    public String getUserRecoId(){
        SharedPreferences prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // Empty string when never stored, and that value is then sent with posts.
        return prefs.getString("userRecoId", "");
    }
    public String getFbUserId(){
        SharedPreferences prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return prefs.getString("userfbUid", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home first closes an open friend picker. Only when the picker is hidden does it
                // leave the screen.
                if(friendPicker.getVisibility()==View.VISIBLE){
                    friendPicker.setVisibility(View.GONE);
                }else{
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP returns to an existing HomeActivity and
                    // clears the activities above it, instead of stacking a new one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Binds a fresh PlanetAdapter over planetsList each time the picker opens, so any earlier
     * filter state is discarded.
     */
    private void startFriendList() {

        lv=(ListView) findViewById(R.id.list_view);
        inputSearch=(EditText) findViewById(R.id.inputSearch);


        aAdpt = new PlanetAdapter(planetsList, VdaySpecial.this);

        // updating listview
        lv.setAdapter(aAdpt);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Reads the id and name back from the tapped row's own text views, so the row
                // layout must fill userId and userName.
                TextView uuid=(TextView)view.findViewById(R.id.userId);
                TextView uuname=(TextView)view.findViewById(R.id.userName);
                // currentSlot still holds the card that opened the picker, and startNewAdd uses
                // it.
                friendPicker.setVisibility(View.GONE);

                startNewAdd(uuid.getText().toString(),uuname.getText().toString());


            }

        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // When user changed the Text
                if(count<before){
                    aAdpt.resetData();
                }
                aAdpt.getFilter().filter(cs.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    //Toast

    public void showToast(final String msg){

        // Long-duration toast, used for the tagging-limit and duplicate warnings.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0,100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();


    }




    /**
     * Adds the friend picked in the search list to card currentSlot. Card 0 swaps its special
     * person; cards 1 to 4 append a ticked box unless the id is already in that card's list.
     */
    public void startNewAdd(String friendId,String friendName){

        LinearLayout linearLayouts=(LinearLayout)findViewById(R.id.mainLayout);

        // Relies on card i being child i of mainLayout.
        View nextChild = linearLayouts.getChildAt(currentSlot);
        final LinearLayout slin=(LinearLayout) nextChild.findViewById(R.id.scrollViewBox);

        if(currentSlot==0){

            RelativeLayout imageItemd = (RelativeLayout) nextChild.findViewById(R.id.dataBoxdf);

            typeFaced = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");


            TextView titleTextsm = (TextView) imageItemd.findViewById(R.id.specialSm);
            ImageView iconImgSM = (ImageView) imageItemd.findViewById(R.id.imageSm);

            titleTextsm.setText(friendName);
            titleTextsm.setTypeface(typeFaced);
            String fPic="http://graph.facebook.com/"+friendId+"/picture";
            imageLoader.displayImage(fPic, iconImgSM, options,null);

            // Card 0 tags only the most recently chosen person.
            MentionTags[currentSlot]=friendId;

        }else if(currentSlot==1){

            // Duplicates are checked against this card's list only, so the same friend can still
            // appear on other cards.
            if(FdataId.contains(friendId)){

                showToast("This friend is already on the recommended list");
            }else{

                // Appended to both lists together so name and id indexes stay aligned.
                FdataId.add(friendId);
                FdataName.add(friendName);

                // The same list object the existing boxes' listeners hold, so every box on the
                // card shares one selection.
                final ArrayList<String> selectedId = selectedIds.get(currentSlot);

                int slotCount=SlotsCounts[currentSlot];
                slotCount=slotCount+1;
                SlotsCounts[currentSlot]=slotCount;

                // The new box goes right after the existing ones. With 3 boxes, the count becomes
                // 4 and the box is inserted at index 3.
                int d=slotCount-1;
                VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                slin.addView(ubcard, d);
                ubcard.initHeader();
                ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                String friendPicUrl = "http://graph.facebook.com/" + friendId + "/picture";
                imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                friendNameText.setText(friendName);

                friendNameText.setTypeface(typeFaced);


                final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                final String sfid=friendId;
                // Kept in a final variable because currentSlot changes when the picker is later
                // opened from another card.
                final int slot=currentSlot;

                // A picked friend starts out ticked and selected.
                selectedId.add(sfid);
                ticked.setVisibility(View.VISIBLE);

                rclick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ticked.getVisibility() == View.VISIBLE) {
                            ticked.setVisibility(View.GONE);
                            selectedId.remove(sfid);

                        } else {
                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");

                            }else{
                                ticked.setVisibility(View.VISIBLE);
                                selectedId.add(sfid);
                            }

                        }
                        MentionTags[slot]= TextUtils.join(",", selectedId);

                    }
                });


                // Refreshes the tags for the new selection at once, without waiting for a tap.
                MentionTags[currentSlot]= TextUtils.join(",", selectedId);
            }



            //Closed

        }else if(currentSlot==2){

            // Same steps as card 1, using the ClosedFData lists.
            if(CloseddataId.contains(friendId)){

                showToast("This friend is already on the recommended list");
            }else{

                CloseddataId.add(friendId);
                CloseddataName.add(friendName);

                final ArrayList<String> selectedId = selectedIds.get(currentSlot);

                int slotCount=SlotsCounts[currentSlot];
                slotCount=slotCount+1;
                SlotsCounts[currentSlot]=slotCount;

                int d=slotCount-1;
                VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                slin.addView(ubcard, d);
                ubcard.initHeader();
                ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                String friendPicUrl = "http://graph.facebook.com/" + friendId + "/picture";
                imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                friendNameText.setText(friendName);

                friendNameText.setTypeface(typeFaced);


                final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                final String sfid=friendId;
                final int slot=currentSlot;

                selectedId.add(sfid);
                ticked.setVisibility(View.VISIBLE);

                rclick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ticked.getVisibility() == View.VISIBLE) {
                            ticked.setVisibility(View.GONE);
                            selectedId.remove(sfid);

                        } else {
                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");

                            }else{
                                ticked.setVisibility(View.VISIBLE);
                                selectedId.add(sfid);
                            }

                        }

                        MentionTags[slot]= TextUtils.join(",", selectedId);

                    }
                });


                MentionTags[currentSlot]= TextUtils.join(",", selectedId);
            }


            //Work
        }else if(currentSlot==3){
            // Same steps as card 1, using the WorkData lists.
            if(WorkdataId.contains(friendId)){

                showToast("This friend is already on the recommended list");
            }else{

                WorkdataId.add(friendId);
                WorkdataName.add(friendName);

                final ArrayList<String> selectedId = selectedIds.get(currentSlot);

                int slotCount=SlotsCounts[currentSlot];
                slotCount=slotCount+1;
                SlotsCounts[currentSlot]=slotCount;

                int d=slotCount-1;
                VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                slin.addView(ubcard, d);
                ubcard.initHeader();
                ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                String friendPicUrl = "http://graph.facebook.com/" + friendId + "/picture";
                imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                friendNameText.setText(friendName);

                friendNameText.setTypeface(typeFaced);


                final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                final String sfid=friendId;
                final int slot=currentSlot;

                selectedId.add(sfid);
                ticked.setVisibility(View.VISIBLE);

                rclick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ticked.getVisibility() == View.VISIBLE) {
                            ticked.setVisibility(View.GONE);
                            selectedId.remove(sfid);

                        } else {
                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");

                            }else{
                                ticked.setVisibility(View.VISIBLE);
                                selectedId.add(sfid);
                            }

                        }
                        MentionTags[slot]= TextUtils.join(",", selectedId);

                    }
                });


                MentionTags[currentSlot]= TextUtils.join(",", selectedId);
            }


            //Classmates
        }else if(currentSlot==4){

            // Same steps as card 1, using the ClassMatesFData lists.
            if(ClassdataId.contains(friendId)){

                showToast("This friend is already on the recommended list");
            }else{

                ClassdataId.add(friendId);
                ClassdataName.add(friendName);

                final ArrayList<String> selectedId = selectedIds.get(currentSlot);

                int slotCount=SlotsCounts[currentSlot];
                slotCount=slotCount+1;
                SlotsCounts[currentSlot]=slotCount;

                int d=slotCount-1;
                VdayUBoxHolder ubcard = new VdayUBoxHolder(this);
                slin.addView(ubcard, d);
                ubcard.initHeader();
                ImageView friendPic = (ImageView) ubcard.findViewById(R.id.fpicBoxV);
                String friendPicUrl = "http://graph.facebook.com/" + friendId + "/picture";
                imageLoader.displayImage(friendPicUrl, friendPic, options, null);

                final TextView friendNameText = (TextView) ubcard.findViewById(R.id.textView1);
                friendNameText.setText(friendName);

                friendNameText.setTypeface(typeFaced);


                final RelativeLayout rclick=(RelativeLayout) ubcard.findViewById(R.id.onRelativClick);

                final ImageView ticked=(ImageView) ubcard.findViewById(R.id.vftickon);

                final String sfid=friendId;
                final int slot=currentSlot;

                selectedId.add(sfid);
                ticked.setVisibility(View.VISIBLE);

                rclick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ticked.getVisibility() == View.VISIBLE) {
                            ticked.setVisibility(View.GONE);
                            selectedId.remove(sfid);

                        } else {
                            if(selectedId.size()>10){
                                showToast("You've tagged 10 friends already");

                            }else{
                                ticked.setVisibility(View.VISIBLE);
                                selectedId.add(sfid);
                            }

                        }

                        MentionTags[slot]= TextUtils.join(",", selectedId);

                    }
                });


                MentionTags[currentSlot]= TextUtils.join(",", selectedId);
            }

        }



    }


    @Override
    public void onBackPressed() {
        // Back mirrors the Home arrow: it closes the picker if open, otherwise returns to
        // HomeActivity and finishes this screen.
        if(friendPicker.getVisibility()==View.VISIBLE){
            friendPicker.setVisibility(View.GONE);
        }else{

            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }

    }


    /**
     * Card-image pages. The page index is what the post actions send as the card id.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;
        private String imgctype;

        ImagePagerAdapter(ArrayList<String> contentList,String ctype) {
            this.images = contentList;
            inflater = getLayoutInflater();
            imgctype=ctype;
        }

        @Override
        public int getCount() {
            // Page count equals the URL list size, so the get(position) in instantiateItem stays
            // in range.
            return Constants.SpecialEImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing the view with
            // the key is enough.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, then added to the pager below.
            View imageLayout = inflater.inflate(R.layout.vacrdbox, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

            final String imgurl=Constants.SpecialEImages.get(position);

            // Uses cardOptions, so a placeholder shows while loading and on failure.
            imageLoader.displayImage(imgurl, imageView, cardOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    switch (failReason.getType()) {
                        case IO_ERROR:

                        case DECODING_ERROR:

                        case NETWORK_DENIED:

                        case OUT_OF_MEMORY:

                        case UNKNOWN:

                    }


                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    loadedImage.getWidth();

                }
            });

            ((ViewPager) view).addView(imageLayout, 0);
            // Returned as the page key that destroyItem later removes.
            return imageLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops that page.
            container.removeView((View) object);
        }

        /**
         * Returns no saved state, so no page index is restored from this adapter.
         */
        @Override
        public Parcelable saveState() { return null; }
    }


    /**
     * Four fixed tour pages, each image URL built from the 1-based page number: position 0 loads
     * tour1 and position 3 loads tour4.
     */
    private class TourPagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;
        private Context cntc;
        private String imgctype;

        TourPagerAdapter(Context ctx) {
            this.cntc = ctx;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.vtouracrdbox, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);


            int tourPage=position+1;
            final String imgurl="http://tour-images.example/tour"+tourPage+".jpg";
            // tourOptions sets no placeholder, so a page stays empty until its image loads.
            imageLoader.displayImage(imgurl, imageView, tourOptions,null);

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() { return null; }
    }


    /**
     * Index of the selected event, or 0 when none was ever stored.
     */
    public int getEvid(){
        SharedPreferences prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return prefs.getInt("EventSelectedId", 0);
    }


}
